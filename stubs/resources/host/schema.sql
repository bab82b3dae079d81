-- Stands in for the host server's framework: its home-page message table (run at every start).
CREATE TABLE IF NOT EXISTS HostMessage (
    MSG_NAME VARCHAR(100) PRIMARY KEY,
    TITLE_KEY VARCHAR(200) NOT NULL,
    CONTENT_KEY VARCHAR(200) NOT NULL,
    IS_SHOWN BOOLEAN DEFAULT FALSE NOT NULL
);
-- The messages the Wintre module shows or hides; a restart keeps IS_SHOWN.
MERGE INTO HostMessage (MSG_NAME, TITLE_KEY, CONTENT_KEY) KEY (MSG_NAME) VALUES
    ('LOW_BANDWIDTH_ALERT', 'ems.homePageAlerts.tech.low_bandwidth_title', 'ems.homePageAlerts.low_bandwidth_current'),
    ('WINTRE_FAILURE_ALERT', 'ems.homePageAlerts.tech.throttler_failure_title', 'ems.homePageAlerts.tech.throttler_failure_message'),
    ('WINTRE_FEATURE_ALERT', 'ems.homePageAlerts.tech.new_feature_title', 'ems.homePageAlerts.tech.new_feature_message');

/*
 * Rewrites home-page alert messages for the bandwidth throttling feature before they are shown to
 * a user. The framework's message provider first builds the localized map of title, content and
 * message attributes for the stored row. modifyMessageContent then replaces these three entries
 * based on the row's MSG_NAME and on whether the user holds the Common_Write role, and only that
 * role gets the documentation and settings links. Message names it does not recognise pass through
 * with their original values.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.alert;

import com.adventnet.i18n.I18N;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.authentication.DMUserHandler;
import com.me.devicemanagement.framework.webclient.message.MessageProvider;
import com.me.devicemanagement.framework.webclient.message.MsgHandler;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.MinBandwidthWarningType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data.WintreData;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwThrottlingService;

import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.MultivaluedMap;

public class WintreMsgHandler implements MsgHandler {

    /**
     * Leaves the message properties unchanged; all customisation happens in modifyMessageContent.
     */
    @Override
    public Properties modifyMsgProperty(Properties props, Properties properties, HttpServletRequest httpServletRequest) {
        return props;
    }

    /**
     * Returns the same map the provider built, with title, content and messageAttributes written
     * back at the end. For a low-bandwidth alert it returns early, untouched, when the stored
     * warning bandwidth or warning type is missing.
     */
    @Override
    public Map modifyMessageContent(Row row, Long userId, ArrayList<Long> arrayList, MultivaluedMap<String, String> multivaluedMap) {
        var msgMap = MessageProvider.getInstance().getI18NMessageMap(row);
        var msgName = (String) row.get("MSG_NAME");

        String title = (String) msgMap.get("title");
        String description = (String) msgMap.get("content");
        Map messageAttr = (Map) msgMap.get("messageAttributes");

        // Users with the Common_Write role get the admin wording and links; everyone else gets the
        // technician wording, which states bandwidth figures instead of links.
        boolean isAdmin = DMUserHandler.isUserInRole(userId, "Common_Write");

        if(msgName.equals("LOW_BANDWIDTH_ALERT")){
            // Link placeholders are numbered from the attribute count before the two links are
            // appended. With 2 existing attributes the text refers to LINK_2 for the best-practice
            // link and LINK_3 for the settings link, and the links are then added in that order.
            int bestPracticeNumber = messageAttr.size();
            int settingsNumber = bestPracticeNumber + 1;
            EventLogger logger = WintreInstances.AppServerInstance.getEventLogger();
            BwValidationValues validationValues = WintreData.ValidationValues.get(logger);
            // Without both stored values the sentence cannot be filled, so the event is logged and
            // the provider's default text is kept.
            if(validationValues.warningMinimumBandwidth.isEmpty()) {
                logger.alert.WARNING_MIN_BW_NOT_PRESENT();
                return msgMap;
            }
            if(validationValues.warningType.isEmpty()){
                logger.alert.WARNING_MIN_BW_TYPE_NOT_PRESENT();
                return msgMap;
            }
            // Both figures get a unit suffix by string concatenation, so a stored value of 5
            // becomes "5 Mbps".
            String currentBandwidth = validationValues.warningMinimumBandwidth.get() + " Mbps";
            String recommendedMinimum = validationValues.minimumBandwidth + " Mbps";

            MinBandwidthWarningType warningType = validationValues.warningType.get();
            // A CURRENT warning type selects the wording for the present bandwidth; every other
            // type selects the any-day wording.
            String mainContent = warningType == MinBandwidthWarningType.CURRENT ?
                    I18N.getMsg("ems.homePageAlerts.low_bandwidth_current") :
                    I18N.getMsg("ems.homePageAlerts.low_bandwidth_any_day");

            if(isAdmin){
                title = I18N.getMsg("ems.homePageAlerts.admin.low_bandwidth_title");
                description = I18N.getMsg("ems.homePageAlerts.admin.low_bandwidth_message", mainContent, "#{LINK_"+bestPracticeNumber+"}", "#{LINK_"+settingsNumber+"}");
                messageAttr = MessageProvider.getInstance().getMessageAttributeMap(messageAttr, I18N.getMsg("ems.homePageAlerts.best_practice_link"), "link", BwThrottlingService.getBestPracticeLink(), "_blank");
                messageAttr = MessageProvider.getInstance().getMessageAttributeMap(messageAttr, I18N.getMsg("ems.homePageAlerts.settings_link"), "link", "/webclient#/uems/admin/network-settings", "_blank");
            }else {
                title = I18N.getMsg("ems.homePageAlerts.tech.low_bandwidth_title");
                description = I18N.getMsg("ems.homePageAlerts.tech.low_bandwidth_message", mainContent, currentBandwidth, recommendedMinimum);
            }
        }else if(msgName.equals("WINTRE_FAILURE_ALERT")){
            if(isAdmin) {
                title = I18N.getMsg("ems.homePageAlerts.admin.throttler_failure_title");
                description = I18N.getMsg("ems.homePageAlerts.admin.throttler_failure_message");
            } else {
                title = I18N.getMsg("ems.homePageAlerts.tech.throttler_failure_title");
                description = I18N.getMsg("ems.homePageAlerts.tech.throttler_failure_message");
            }
        }else if(msgName.equals("WINTRE_FEATURE_ALERT")) {
            if(isAdmin) {
                // Same numbering as in the low-bandwidth alert. Technicians see this alert with
                // its default text and attributes.
                int bestPracticeNumber = messageAttr.size();
                int settingsNumber = bestPracticeNumber + 1;
                title = I18N.getMsg("ems.homePageAlerts.admin.new_feature_title");
                description = I18N.getMsg("ems.homePageAlerts.admin.new_feature_message", "#{LINK_"+bestPracticeNumber+"}", "#{LINK_"+settingsNumber+"}");
                messageAttr = MessageProvider.getInstance().getMessageAttributeMap(messageAttr, I18N.getMsg("ems.homePageAlerts.best_practice_link"), "link", BwThrottlingService.getBestPracticeLink(), "_blank");
                messageAttr = MessageProvider.getInstance().getMessageAttributeMap(messageAttr, I18N.getMsg("ems.homePageAlerts.settings_link"), "link", "/webclient#/uems/admin/network-settings", "_blank");
            }
        }
        // These writes run for every branch, including unmatched names, where the original values
        // are simply stored again.
        msgMap.put("title",title);
        msgMap.put("content",description);
        msgMap.put("messageAttributes",messageAttr);
        return msgMap;
    }
}

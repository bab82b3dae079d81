/*
 * Stores and reads bandwidth throttling settings in the tables BandwidthConfiguration,
 * BandwidthUserProfile, BandwidthUserProfileDays, BandwidthUserProfileSlots and
 * BandwidthConfigurationLog, and in two properties files under the server home conf folder.
 * Configuration rows act as versions: readers take the row with the highest CONFIGURATION_ID as
 * the current one, and profiles, days and slots hang off a configuration id. Tracker keeps one log
 * row per apply attempt: each static applying factory first closes the newest log row by stamping
 * its end time, then inserts a new row and returns an instance whose methods update that row by
 * LOG_ID. ValidationValues and Tracker cache parsed file contents in static fields, and
 * successfullyApplied copies the shared StaticData counters into the log row.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.data;

import com.adventnet.db.persistence.metadata.MetaDataException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.pushnotification.PushNotificationExtendedUtil;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.devicemanagement.framework.server.util.query.basics.select.SelectColumnOnly;
import com.me.devicemanagement.framework.server.util.query.basics.update.UpdateColumnOnly;
import com.me.devicemanagement.framework.server.util.query.delete.EcDeleteQuery;
import com.me.devicemanagement.framework.server.util.query.insert.EcInsertAddRow;
import com.me.devicemanagement.framework.server.util.query.insert.EcInsertQuery;
import com.me.devicemanagement.framework.server.util.query.select.EcSelectQuery;
import com.me.devicemanagement.framework.server.util.query.update.EcUpdateQuery;
import com.me.devicemanagement.framework.utility.BooleanBiResult;
import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.datatype.Percentage_0_100;
import com.me.devicemanagement.framework.utility.file.FileX;
import com.me.devicemanagement.framework.utility.file.FolderX;
import com.me.devicemanagement.framework.utility.function.ThrowableConsumer;
import com.me.devicemanagement.framework.utility.number.Positive;
import com.me.devicemanagement.framework.utility.properties.PropertiesUtil;
import com.me.devicemanagement.framework.utility.repeat.Repeat;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.AppliedResponse;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AllocationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.AppliedStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.ConfigurationType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.MinBandwidthWarningType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwConfiguration;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwNotification;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfile;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwUserProfileSlot;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.internal.BwValidationValues;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.ApplyFailedReason;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.ApplyStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.ApplyType;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.EventLogger;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.WebserverTrackingStatus;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.logger.WintreTrackingDataV2;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.throttling.WintreInstances;
import com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration.BwThrottlingService;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class WintreData
{
	/**
	 * Reads and writes BandwidthConfiguration rows; every reader here sorts CONFIGURATION_ID
	 * descending and takes one row, so the newest insert is the active configuration.
	 */
	public static class Configuration
	{
		/**
		 * Returns empty when the table has no rows; otherwise parses the newest row and attaches
		 * the profiles stored under its id.
		 */
		public static Optional<BwConfiguration> get() throws DataAccessException
		{
			DataObject dataObject = EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration").all()
					.limitOne()
					.sort("BandwidthConfiguration", "CONFIGURATION_ID").desc()
					.build()
					.getThroughPersistence();
			
			if(dataObject.isEmpty()) return Optional.empty();
			
			Optional<BwConfiguration> configuration = Optional.of(parse(dataObject.getRow("BandwidthConfiguration")));
			// When the configuration has no profiles, userProfiles is left as parse and the
			// BwConfiguration constructor set it.
			UserProfile.get(configuration.get().configurationId)
					.ifPresent(p -> configuration.get().userProfiles = p);
			
			return configuration;
		}
		
		/**
		 * Counts configurations saved in the last nDay days; for example nDay 7 at time T counts
		 * rows whose UPDATED_TIME is at or after T minus 604,800,000 ms.
		 */
		public static int getConfigurationCount(int nDay) throws DataAccessException
		{
			return EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration")
					.column("CONFIGURATION_ID")
					.where("UPDATED_TIME").greaterThanOrEqual(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(nDay))
					.build()
					.getThroughPersistence()
					.size("BandwidthConfiguration");
		}
		
		/**
		 * Fetches at most count ids and compares how many came back with count, so it is true
		 * whenever at least count rows exist, not only exactly count; with 3 rows and count 1 the
		 * limited query returns 1 row and the result is true.
		 */
		public static boolean isConfigurationCountEquals(int count) throws MetaDataException, DataAccessException
		{
			return EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration")
					.column("CONFIGURATION_ID")
					.limit(count)
					.autoSort()
					.build()
					.getThroughPersistence()
					.size("BandwidthConfiguration") == count;
		}
		
		/**
		 * True when at least one configuration row exists.
		 */
		public static boolean isPresent() throws MetaDataException, DataAccessException
		{
			return isConfigurationCountEquals(1);
		}
		
		/**
		 * Inserts a new version stamped with the current time and returns it parsed from the
		 * inserted row, so the result carries the generated CONFIGURATION_ID; profiles and
		 * notification settings are stored by other methods.
		 */
		public static BwConfiguration add(BwConfiguration configuration) throws DataAccessException
		{
			DataObject dataObject = EcInsertQuery.into("BandwidthConfiguration")
					.newRow(row -> row
							.set("IS_BANDWIDTH_CONTROL_ENABLED", configuration.isBandwidthControlEnabled)
							.set("CONFIGURATION_TYPE", configuration.configurationType.id)
							.set("OUTGOING_BANDWIDTH", configuration.configurationType == ConfigurationType.MANUAL ? configuration.outgoingBandwidth : -1)
							.set("UPDATED_TIME", System.currentTimeMillis())
							.set("ALLOCATION_TYPE", configuration.allocationType.id)
							.set("ALLOCATED_BANDWIDTH_FOR_ALL_DAYS", configuration.allocatedBandwidthForAllDays)
					)
					.build()
					.insertThroughPersistence();
			
			return parse(dataObject.getRow("BandwidthConfiguration"));
		}
		
		/**
		 * Builds the object from one row; notification columns and profiles are not read here.
		 */
		private static BwConfiguration parse(Row row)
		{
			BwConfiguration c = new BwConfiguration();
			
			c.configurationId = row.getLong("CONFIGURATION_ID");
			c.isBandwidthControlEnabled = row.getBoolean("IS_BANDWIDTH_CONTROL_ENABLED");
			c.outgoingBandwidth = row.getInt("OUTGOING_BANDWIDTH");
			c.setLastUpdatedTime(row.getLong("UPDATED_TIME"));
			c.configurationType = ConfigurationType.convert(row.getInt("CONFIGURATION_TYPE"));
			c.allocationType = AllocationType.convert(row.getInt("ALLOCATION_TYPE"));
			// ALLOCATED_BANDWIDTH_FOR_ALL_DAYS is read only for ALL_DAYS; for other allocation
			// types the field keeps the default from the BwConfiguration constructor.
			if(c.allocationType == AllocationType.ALL_DAYS)
				c.allocatedBandwidthForAllDays = row.getInt("ALLOCATED_BANDWIDTH_FOR_ALL_DAYS");
			
			return c;
		}
		
		/**
		 * Tells whether the given id is still the newest configuration; on an empty table -1
		 * stands for "no configuration", so an empty table and id -1 gives true, while a newest id
		 * of 42 and an argument of 41 gives false.
		 */
		public static boolean isLastConfigurationIdEquals(long configurationId) throws DataAccessException
		{
			DataObject dataObject = EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration")
					.column("CONFIGURATION_ID")
					.limitOne()
					.sort("BandwidthConfiguration", "CONFIGURATION_ID").desc()
					.build()
					.getThroughPersistence();
			
			if (dataObject.isEmpty())
				return configurationId == -1;
			
			return dataObject.getRow("BandwidthConfiguration").getLong("CONFIGURATION_ID") == configurationId;
		}
		
		public static AppliedStatus getAppliedStatus() throws DataAccessException
		{
			return getAppliedStatus(true);
		}
		
		/**
		 * With checkCurrentlyRunning set and the save flag of BwThrottlingService raised,
		 * IN_PROGRESS is returned without reading the table; an empty table gives INVALID_ID;
		 * otherwise the APPLIED_STATUS of the newest row is converted.
		 */
		public static AppliedStatus getAppliedStatus(boolean checkCurrentlyRunning) throws DataAccessException
		{
			if(checkCurrentlyRunning && BwThrottlingService.IS_SAVE_COMPLETE_DETAIL_API_RUNNING.get())
				return AppliedStatus.IN_PROGRESS;
			
			DataObject dataObject = EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration")
					.columns("CONFIGURATION_ID", "APPLIED_STATUS")
					.limitOne()
					.sort("BandwidthConfiguration", "CONFIGURATION_ID").desc()
					.build()
					.getThroughPersistence();
			
			if (dataObject.isEmpty())
				return AppliedStatus.INVALID_ID;
			
			return AppliedStatus.convert(dataObject.getRow("BandwidthConfiguration").getInt("APPLIED_STATUS"));
		}
		
		/**
		 * Polls getAppliedStatus through Repeat, with the retry arguments 10 and 1000, until
		 * AppliedStatus.isFinalStatus accepts the result; when the repeat does not succeed, the
		 * response reports IN_PROGRESS.
		 */
		public static AppliedResponse getFinalAppliedResponse() throws InterruptedException, DataAccessException
		{
			BooleanBiResult<AppliedStatus> status = Repeat.codeWithoutException(Configuration::getAppliedStatus)
					.until(AppliedStatus::isFinalStatus)
					.retry(10, 1000)
					.execute();
			
			AppliedResponse response = new AppliedResponse();
			if (status.isSuccess)
				response.status = status.result;
			else
				response.status = AppliedStatus.IN_PROGRESS;
			
			// FAILED, IN_PROGRESS and SKIPPED all carry the same localized error message; other
			// statuses leave errorMessage unset.
			if (response.status == AppliedStatus.FAILED || response.status == AppliedStatus.IN_PROGRESS || response.status == AppliedStatus.SKIPPED)
				response.errorMessage = I18N.getMsg("ems.admin.bwsettings.error.Unable_To_Apply_Bw");
			
			return response;
		}
		
		/**
		 * Updates the row with the given id, which need not be the newest configuration.
		 */
		public static void updateAppliedStatus(long id, AppliedStatus status) throws DataAccessException
		{
			EcUpdateQuery.into("BandwidthConfiguration")
					.set("APPLIED_STATUS", status.getId())
					.where("CONFIGURATION_ID").equal(id)
					.build()
					.updateThroughPersistence();
		}
	}
	
	/**
	 * Profiles belong to one configuration id; each profile owns day rows (keyed by profile and
	 * configuration) and slot rows (keyed by profile).
	 */
	public static class UserProfile
	{
		/**
		 * One query left-joins days and slots onto the profiles of the configuration, and parse
		 * then splits the joined rows per profile; the result is empty when the configuration has
		 * no profile rows.
		 */
		public static Optional<Set<BwUserProfile>> get(long configurationId) throws DataAccessException
		{
			DataObject dataObject = EcSelectQuery.from("BandwidthUserProfile")
					.leftJoin("BandwidthUserProfileDays")
							.on("PROFILE_ID", "CONFIGURATION_ID")
							.equals("BandwidthUserProfile", "PROFILE_ID", "CONFIGURATION_ID")
					.leftJoin("BandwidthUserProfileSlots")
							.on("PROFILE_ID").equals("BandwidthUserProfile", "PROFILE_ID")
					.selectFrom("BandwidthUserProfile").all()
					.selectFrom("BandwidthUserProfileDays").all()
					.selectFrom("BandwidthUserProfileSlots").all()
					.where("CONFIGURATION_ID").equal(configurationId)
					.build()
					.getThroughPersistence();
			
			return parse(dataObject);
		}
		
		/**
		 * Runs three inserts in order: the profile row first, because its generated PROFILE_ID is
		 * needed by the day and slot rows, then all days in one insert, then all slots in one
		 * insert.
		 */
		public static BwUserProfile add(BwUserProfile profile) throws DataAccessException
		{
			DataObject profileDO = EcInsertQuery.into("BandwidthUserProfile")
					.newRow(row -> row.set("CONFIGURATION_ID", profile.configurationId).set("PROFILE_NAME", profile.profileName))
					.build()
					.insertThroughPersistence();
			
			Row profileRow = profileDO.getRow("BandwidthUserProfile");
			final long profileId = profileRow.getLong("PROFILE_ID");
			
			EcInsertQuery daysQuery = EcInsertQuery.into("BandwidthUserProfileDays");
			profile.days.forEach(day -> daysQuery.newRow(row ->
					row.set("PROFILE_ID", profileId)
							.set("CONFIGURATION_ID", profile.configurationId)
							.set("DAY", day.id)));
			
			DataObject daysDO = daysQuery.build().insertThroughPersistence();
			
			EcInsertQuery slotsQuery = EcInsertQuery.into("BandwidthUserProfileSlots");
			for(BwUserProfileSlot slot : profile.timeSlots)
			{
				// Sets the new profile id on the caller's slot objects, so the passed profile is
				// changed as a side effect.
				slot.profileId = profileId;
				UserProfileSlot.add(slot, slotsQuery);
			}
			
			DataObject slotsDO = slotsQuery.build().insertThroughPersistence();
			
			// The returned profile is parsed from the rows the inserts returned, so it carries the
			// generated profile and slot ids.
			return parse(profileRow, daysDO.getRows("BandwidthUserProfileDays"), slotsDO.getRows("BandwidthUserProfileSlots"));
		}
		
		/**
		 * For each profile row, picks from the same DataObject only the day and slot rows whose
		 * PROFILE_ID matches; LinkedHashSet keeps profile rows in the order the DataObject returns
		 * them.
		 */
		private static Optional<Set<BwUserProfile>> parse(DataObject dataObject) throws DataAccessException
		{
			Set<BwUserProfile> profiles = new LinkedHashSet<>();
			Iterator<Row> itr = dataObject.getRows("BandwidthUserProfile");
			while (itr.hasNext())
			{
				Row row = itr.next();
				long profileId = row.getLong("PROFILE_ID");
				// 0 is the equality comparator
				profiles.add(parse(row,
						dataObject.getRows("BandwidthUserProfileDays", new Criteria(Column.getColumn("BandwidthUserProfileDays", "PROFILE_ID"), profileId, 0)),
						dataObject.getRows("BandwidthUserProfileSlots", new Criteria(Column.getColumn("BandwidthUserProfileSlots", "PROFILE_ID"), profileId, 0))
				));
			}
			
			if (profiles.isEmpty())
				return Optional.empty();
			
			return Optional.of(profiles);
		}
		
		private static BwUserProfile parse(Row row, Iterator<Row> daysItr, Iterator<Row> slotsItr)
		{
			
			// Days go into a set, so repeated DAY values for one profile collapse into one entry.
			Set<Day> days = new LinkedHashSet<>();
			while (daysItr.hasNext())
				days.add(Day.convert(daysItr.next().getInt("DAY")));
			
			Set<BwUserProfileSlot> slots = new LinkedHashSet<>();
			while (slotsItr.hasNext())
				slots.add(UserProfileSlot.get(slotsItr.next()));
			
			final BwUserProfile p = new BwUserProfile(
					row.getLong("PROFILE_ID"),
					row.getLong("CONFIGURATION_ID")
			);
			p.profileName = row.getString("PROFILE_NAME");
			p.days = days;
			p.timeSlots = slots;
			
			return p;
		}
	}
	
	/**
	 * Slot times are stored as minute numbers and converted with the BwUserProfileSlot helpers in
	 * both directions.
	 */
	public static class UserProfileSlot
	{
		public static BwUserProfileSlot get(Row row)
		{
			return parse(row);
		}
		
		/**
		 * Only adds a row to the caller's insert query; nothing is written until the caller builds
		 * and runs it, which lets all slots of a profile go in one insert. slot.profileId must be
		 * set first.
		 */
		public static void add(BwUserProfileSlot slot, EcInsertQuery slotsTableQuery)
		{
			slotsTableQuery.newRow(row -> row
					.set("PROFILE_ID", slot.profileId)
					.set("SLOT_FROM", slot.fromTimeInMinute())
					.set("SLOT_TO", slot.toTimeInMinute())
					.set("BANDWIDTH", slot.bandwidth)
			);
		}
		
		/**
		 * Reverses add: SLOT_FROM and SLOT_TO minute numbers become time values through
		 * minuteToTime.
		 */
		private static BwUserProfileSlot parse(Row row)
		{
			BwUserProfileSlot slot = new BwUserProfileSlot(
					row.getLong("SLOT_ID"),
					row.getLong("PROFILE_ID")
			);
			slot.from = BwUserProfileSlot.minuteToTime(row.getInt("SLOT_FROM"));
			slot.to = BwUserProfileSlot.minuteToTime(row.getInt("SLOT_TO"));
			slot.bandwidth = row.getInt("BANDWIDTH");
			
			return slot;
		}
	}
	
	/**
	 * Enabled and alert-sent flags live on the configuration row, while the email and mobile
	 * recipients are kept outside the table under the module name MODULE.
	 */
	public static class Notification
	{
		private static final String MODULE = "BandwidthAlert";
		
		/**
		 * Writes the flags on the given configuration and resets IS_LOW_BANDWIDTH_ALERT_SENT to
		 * false, so the saved settings start with no alert sent; then replaces both recipient
		 * lists for the module.
		 */
		public static void add(long configurationId, BwNotification notification) throws Exception
		{
			EcUpdateQuery.into("BandwidthConfiguration")
					.set("IS_NOTIFICATION_ENABLED", notification.isEnabled)
					.set("IS_LOW_BANDWIDTH_ALERT_SENT", false)
					.where("CONFIGURATION_ID").equal(configurationId)
					.build()
					.updateThroughPersistence();
			
			String mailIds = notification.getCommaSeparatedEmailIds();
			// A null email list is stored as an empty string.
			SyMUtil.addOrUpdateEmailAddr(MODULE, true, mailIds == null ? "" : mailIds);
			
			// Null mobile ids clear the module's push recipients by storing an empty string.
			if(notification.mobileNotificationIds != null)
			{
				PushNotificationExtendedUtil
						.getInstance()
						.updatePushNotifyUsersByModuleName(notification.getCommaSeparatedMobileNotificationIds(), MODULE);
			}
			else
			{
				PushNotificationExtendedUtil.getInstance().updatePushNotifyUsersByModuleName("", MODULE);
			}
		}
		
		/**
		 * Reads the flags of the newest configuration through the cached persistence path; with no
		 * configuration row the result is BwNotification.disabled().
		 */
		public static BwNotification get() throws DataAccessException
		{
			DataObject dataObject = EcSelectQuery.from("BandwidthConfiguration")
					.selectFrom("BandwidthConfiguration")
					.columns("CONFIGURATION_ID", "IS_NOTIFICATION_ENABLED", "IS_LOW_BANDWIDTH_ALERT_SENT")
					.limitOne()
					.sort("BandwidthConfiguration", "CONFIGURATION_ID").desc()
					.build()
					.getThroughCachedPersistence();
			
			if (dataObject.isEmpty())
				return BwNotification.disabled();
			
			return parse(dataObject.getRow("BandwidthConfiguration"));
		}
		
		/**
		 * Sets only the alert-sent flag, for the configuration id given by the caller.
		 */
		public static void toggleNotificationSent(long configurationId, boolean isNotificationSent) throws DataAccessException
		{
			EcUpdateQuery.into("BandwidthConfiguration")
					.set("IS_LOW_BANDWIDTH_ALERT_SENT", isNotificationSent)
					.where("CONFIGURATION_ID").equal(configurationId)
					.build()
					.updateThroughPersistence();
		}
		
		/**
		 * Email recipients come from SyMUtil and mobile recipients from the push module storage;
		 * the stored mobile ids are split on commas, passed through getExistingUsers, and joined
		 * again, while null or empty strings are passed on unchanged.
		 */
		private static BwNotification parse(Row row) throws DataAccessException
		{
			BwNotification n = new BwNotification();
			
			n.isEnabled = row.getBoolean("IS_NOTIFICATION_ENABLED");
			n.isLowBandwidthAlertSent = row.getBoolean("IS_LOW_BANDWIDTH_ALERT_SENT");
			n.setCommaSeparatedEmailIds(SyMUtil.getEMailAddress(MODULE));
			String idsStr = PushNotificationExtendedUtil.getInstance().getPushNotifyUsersByModuleName(MODULE);
			if(idsStr != null && !idsStr.isEmpty())
				idsStr = String.join(",",PushNotificationExtendedUtil.getInstance().getExistingUsers(idsStr.split(",")));
			
			n.setCommaSeparatedMobileNotificationIds(idsStr);
			return n;
		}
	}
	
	/**
	 * Removes old configurations and old log rows while always keeping the current configuration.
	 */
	public static class Cleaner
	{
		/**
		 * Cutoff is now minus maxConfigurationStorageDays; for 30 days that is now minus
		 * 2,592,000,000 ms. With no configuration nothing is deleted and 0 is returned.
		 */
		public static int clean(EventLogger event) throws DataAccessException
		{
			long maxConfigurationStorageMilli = System.currentTimeMillis() -
					TimeUnit.DAYS.toMillis(ValidationValues.get(event).maxConfigurationStorageDays);
			
			Optional<BwConfiguration> configuration = Configuration.get();
			if (!configuration.isPresent())
				return 0;
			
			// Configuration rows updated before the cutoff are deleted except the newest one,
			// whatever its age.
			int confCount = EcDeleteQuery.from("BandwidthConfiguration")
					.where("UPDATED_TIME").lessThan(maxConfigurationStorageMilli)
					.and("CONFIGURATION_ID").notEqual(configuration.get().configurationId)
					.build()
					.deleteThroughPersistence();
			
			// Log rows are aged by CONF_APPLYING_TIME and those of the current configuration are
			// kept; their count is not part of the returned value.
			EcDeleteQuery.from("BandwidthConfigurationLog")
					.where("CONF_APPLYING_TIME").lessThan(maxConfigurationStorageMilli)
					.and("CONFIGURATION_ID").notEqual(configuration.get().configurationId)
					.build()
					.deleteThroughPersistence();
			
			// Counts only the deleted configuration rows.
			return confCount;
		}
	}
	
	/**
	 * Tracks apply attempts in BandwidthConfigurationLog; an instance is bound to one log row and
	 * the static part also keeps the general tracking data read from wintre_tracking.conf.
	 */
	public static class Tracker
	{
		/**
		 * Null until getGeneralData first loads it; both updateGeneralData methods write this
		 * cached object back to the file.
		 */
		private static WintreTrackingDataV2.GeneralData trackingGeneralData = null;
		
		private static final String TABLE = "BandwidthConfigurationLog";
		private static final FileX TRACKER_FILE = FolderX.SERVER_HOME()
				.cd("conf")
				.cd("DeviceManagementOnpremise")
				.cd("Wintre")
				.file("wintre_tracking.conf");
		/**
		 * LOG_ID of the row created by the factory that built this instance; every instance update
		 * targets it.
		 */
		private final long trackId;
		
		private Tracker(long trackId)
		{
			this.trackId = trackId;
		}
		
		/**
		 * Loads once: creates an empty file if it is missing, maps its properties onto a new
		 * GeneralData and returns that same object on later calls.
		 */
		public static WintreTrackingDataV2.GeneralData getGeneralData()
				throws IOException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException
		{
			if (trackingGeneralData == null)
			{
				if (!TRACKER_FILE.exists())
					TRACKER_FILE.createNewFile();
				trackingGeneralData = (WintreTrackingDataV2.GeneralData) TRACKER_FILE
						.readAsProperties()
						.map(new WintreTrackingDataV2.GeneralData());
			}
			
			return trackingGeneralData;
		}
		
		/**
		 * Writes the cached object as is, so getGeneralData must have run earlier or the field is
		 * still null.
		 */
		public static void updateGeneralData() throws InvocationTargetException, IllegalAccessException, IOException
		{
			trackingGeneralData.toProperties().writeToFile(TRACKER_FILE);
		}
		
		/**
		 * Hands the cached data (loading it if needed) to the consumer for changes, then writes
		 * the whole object back; if the consumer throws, nothing is written.
		 */
		public static void updateGeneralData(ThrowableConsumer<WintreTrackingDataV2.GeneralData, Exception> consumer) throws Exception
		{
			consumer.accept(getGeneralData());
			trackingGeneralData.toProperties().writeToFile(TRACKER_FILE);
		}
		
		
		/**
		 * Pages through the whole log table 500 rows at a time and stops after a page with fewer
		 * than 500 rows; with 1,200 rows it reads pages at offsets 0, 500 and 1000 holding 500,
		 * 500 and 200 rows, and with exactly 1,000 rows a third query returns 0 rows and ends the
		 * loop.
		 */
		public static <X extends Exception> void consumeAllRows(ThrowableConsumer<Row, X> consumer) throws MetaDataException, DataAccessException, X
		{
			final int range = 500;
			int from = 0;
			
			DataObject dobj;
			do
			{
				dobj = EcSelectQuery.from(TABLE)
						.selectFrom(TABLE).all()
						.range(from, range)
						.autoSort()
						.build()
						.getThroughPersistence();
				
				Iterator<Row> itr = dobj.getRows(TABLE);
				while (itr.hasNext())
					consumer.accept(itr.next());
				
				from += range;
			} while (dobj.size(TABLE) >= range);
		}
		
		/**
		 * Selects the request, transfer and unique-resource counters of the last n days for
		 * analysis.
		 */
		public static DataObject getLastNDaysDataForAnalyser(int n) throws DataAccessException
		{
			return getLastNDaysData(n, query -> query.selectFrom(TABLE)
					.columns("LOG_ID",
							"CONF_APPLYING_TIME",
							"CONF_END_TIME",
							
							"TOTAL_STORE_REQUEST",
							"TOTAL_STORE_DATA_TRANSFERRED_IN_MB",
							"TOTAL_STORE_REQUEST_TIME_IN_MILLI",
							"TOTAL_STORE_503",
							"TOTAL_STORE_200",
							"UNIQUE_STORE_RES_ID",
							
							"TOTAL_SWD_REQUEST",
							"TOTAL_SWD_DATA_TRANSFERRED_IN_MB",
							"TOTAL_SWD_REQUEST_TIME_IN_MILLI",
							"TOTAL_SWD_503",
							"TOTAL_SWD_200",
							"UNIQUE_SWD_RES_ID",
							
							"TOTAL_OTHER_DATA_TRANSFERRED_IN_MB"));
		}
		
		/**
		 * Selects the apply and webserver status columns plus transfer totals of the last n days.
		 */
		public static DataObject getLastNDaysStatusData(int n) throws DataAccessException
		{
			return getLastNDaysData(n, query -> query.selectFrom(TABLE)
					.columns("LOG_ID",
							
							"APPLIED_STATUS",
							"APPLY_FAILED_REASON",
							
							"WEBSERVER_START_STATUS",
							"WEBSERVER_ERROR_MESSAGE",
							"WEBSERVER_START_DURATION",
							
							"CURRENT_BANDWIDTH",
							"CONF_APPLYING_TIME",
							"CONF_END_TIME",
							
							"TOTAL_STORE_DATA_TRANSFERRED_IN_MB",
							"TOTAL_SWD_DATA_TRANSFERRED_IN_MB",
							"TOTAL_STORE_REQUEST_TIME_IN_MILLI",
							"TOTAL_SWD_REQUEST_TIME_IN_MILLI"
					));
		}
		
		/**
		 * Shared by both column sets: rows whose CONF_APPLYING_TIME falls in the last n days, with
		 * columns chosen by columnChooser.
		 */
		public static DataObject getLastNDaysData(int n, Consumer<SelectColumnOnly> columnChooser) throws DataAccessException
		{
			return EcSelectQuery.from(TABLE)
					.acceptColumnsSelector(columnChooser)
					.where("CONF_APPLYING_TIME").greaterThanOrEqual(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(n))
					.build()
					.getThroughPersistence();
		}
		
		/**
		 * Returns the full row for one LOG_ID.
		 */
		public static Row getRow(long logId) throws DataAccessException
		{
			return EcSelectQuery.from(TABLE)
					.selectFrom(TABLE).all()
					.where("LOG_ID").equal(logId)
					.build()
					.getThroughPersistence()
					.getRow(TABLE);
		}
		
		/**
		 * Same as the instance update, but for any LOG_ID given by the caller.
		 */
		public static void updateAccessLogAnalysedData(long logId, Consumer<UpdateColumnOnly<EcUpdateQuery>> columnUpdater) throws DataAccessException
		{
			EcUpdateQuery updateQuery = EcUpdateQuery.into(TABLE);
			updateQuery.acceptColumnUpdater(columnUpdater);
			
			updateQuery.where("LOG_ID").equal(logId)
					.build().updateThroughPersistence();
		}
		
		/**
		 * Closes the newest log row: when its CONF_END_TIME is null it is set to now, and when it
		 * is already set an event is logged and the row is left alone. The same timestamp is
		 * returned, so the next row's CONF_APPLYING_TIME equals the previous row's end time; on an
		 * empty table it only returns now.
		 */
		private static long updatePreviousRow() throws DataAccessException
		{
			EventLogger event = WintreInstances.AppServerInstance.getEventLogger();
			
			long currentTime = System.currentTimeMillis();
			
			DataObject dataObject = EcSelectQuery.from(TABLE)
					.selectFrom(TABLE)
					.columns("LOG_ID", "CONF_END_TIME")
					.limitOne()
					.sort(TABLE, "LOG_ID").desc()
					.build()
					.getThroughPersistence();
			
			if (!dataObject.isEmpty())
			{
				Long logId = dataObject.getRow(TABLE).getLong("LOG_ID");
				Long confEndTime = dataObject.getRow(TABLE).getLong("CONF_END_TIME");
				
				if (confEndTime != null)
					event.eventData.UNEXPECTED_END_TIME_ALREADY_PRESENT(logId);
				else
					EcUpdateQuery.into(TABLE).set("CONF_END_TIME", currentTime)
							.where(TABLE, "LOG_ID").equal(logId)
							.build()
							.updateThroughPersistence();
			}
			
			return currentTime;
		}
		
		/**
		 * Inserts one row built by the consumer and wraps its generated LOG_ID; the factories call
		 * updatePreviousRow while building the row, so the previous row is closed before the new
		 * one is inserted.
		 */
		private static <X extends Exception> Tracker newRow(ThrowableConsumer<EcInsertAddRow<?, ?, ?>, X> consumer)
				throws DataAccessException, X
		{
			return new Tracker(EcInsertQuery.into(TABLE)
					.newRowx(consumer::accept)
					.build()
					.insertThroughPersistence()
					.getRow(TABLE)
					.getLong("LOG_ID"));
		}
		
		/**
		 * Applies the chosen column updates to this instance's row only.
		 */
		public void update(Consumer<UpdateColumnOnly<EcUpdateQuery>> columnUpdater) throws DataAccessException
		{
			EcUpdateQuery.into(TABLE)
					.acceptColumnUpdater(columnUpdater)
					.where("LOG_ID").equal(trackId)
					.build()
					.updateThroughPersistence();
		}
		
		/**
		 * New log row for a bandwidth applied to the whole day, also closing the previous row.
		 */
		public static Tracker applyingAllDay(long configurationId, int bandwidthInMbps) throws DataAccessException
		{
			return newRow(row -> row
					.set("CONFIGURATION_ID", configurationId)
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("CURRENT_BANDWIDTH", bandwidthInMbps)
					.set("APPLY_TYPE", ApplyType.ALL_DAY.getId()));
		}
		
		/**
		 * Like applyingAllDay, but records the time slot whose bandwidth is applied.
		 */
		public static Tracker applyingSlot(long configurationId, long slotId, int bandwidthInMbps) throws DataAccessException
		{
			return newRow(row -> row
					.set("CONFIGURATION_ID", configurationId)
					.set("SLOT_ID", slotId)
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("CURRENT_BANDWIDTH", bandwidthInMbps)
					.set("APPLY_TYPE", ApplyType.TIME_SLOT.getId()));
		}
		
		/**
		 * -1 is the id this class uses for "no configuration" (see isLastConfigurationIdEquals);
		 * the if_ call conditions the row builder on the id not being -1.
		 */
		public static Tracker applyingDisabled(long configurationId) throws DataAccessException
		{
			return newRow(row -> row
					.if_(configurationId != -1)
					.set("CONFIGURATION_ID", configurationId)
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("APPLY_TYPE", ApplyType.DISABLED.getId()));
		}
		
		/**
		 * Row with no configuration id or bandwidth, for the case where no configuration exists.
		 */
		public static Tracker applyingNoConfiguration() throws DataAccessException
		{
			return newRow(row -> row
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("APPLY_TYPE", ApplyType.NO_CONFIGURATION.getId()));
		}
		
		/**
		 * Configuration exists but no slot matches, so the given bandwidth is recorded with type
		 * NO_TIME_SLOT.
		 */
		public static Tracker applyingNoSlot(long configurationId, int bandwidthInMbps) throws DataAccessException
		{
			return newRow(row -> row
					.set("CONFIGURATION_ID", configurationId)
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("CURRENT_BANDWIDTH", bandwidthInMbps)
					.set("APPLY_TYPE", ApplyType.NO_TIME_SLOT.getId()));
		}
		
		/**
		 * Records a failure found before applying: status PRE_APPLY_ERROR with the reason text and
		 * no configuration id.
		 */
		public static Tracker preApplyingError(ApplyFailedReason reason) throws DataAccessException
		{
			return newRow(row -> row
					.set("CONF_APPLYING_TIME", updatePreviousRow())
					.set("APPLIED_STATUS", ApplyStatus.PRE_APPLY_ERROR.getId())
					.set("APPLY_FAILED_REASON", reason.getText()));
		}
		
		/**
		 * Marks this instance's row with a failure status and reason text.
		 */
		public void failedApplying(ApplyStatus status, ApplyFailedReason reason) throws DataAccessException
		{
			update(row -> row
					.set("APPLIED_STATUS", status.getId())
					.set("APPLY_FAILED_REASON", reason.getText()));
		}
		
		public void failedApplying(ApplyStatus status) throws DataAccessException
		{
			update(row -> row.set("APPLIED_STATUS", status.getId()));
		}
		
		/**
		 * For failures without a Tracker instance: closes the previous row and inserts a separate
		 * one with status and reason; the timestamp from updatePreviousRow is not stored, so the
		 * new row has no CONF_APPLYING_TIME.
		 */
		public static void untraceablyFailedApplying(ApplyFailedReason reason) throws DataAccessException
		{
			updatePreviousRow();
			newRow(row -> row
					.set("APPLIED_STATUS", ApplyStatus.UNTRACEABLE_EXCEPTION_OCCURRED.getId())
					.set("APPLY_FAILED_REASON", reason.getText()));
		}
		
		/**
		 * Copies the current StaticData snapshot into the row; each DontLimitable value is written
		 * as -1 when unlimited and as the wrapped number otherwise, so a DS bandwidth of 40%
		 * stores 40. The connection and bandwidth fields of StaticData must be assigned before
		 * this runs.
		 */
		public void successfullyApplied() throws DataAccessException
		{
			update(row -> row
					.set("APPLIED_STATUS", ApplyStatus.SUCCESSFULLY_APPLIED.getId())
					.set("DIRECT_AGENT_COUNT", StaticData.directAgentCount)
					.set("DS_COUNT", StaticData.dsCount)
					.set("DS_AGENT_COUNT", StaticData.dsAgentCount)
					.set("DC_CONNECTION_COUNT", StaticData.directAgentConnCount.isDontLimit() ? Integer.valueOf(-1) : StaticData.directAgentConnCount.getValue().get().get())
					.set("DS_CONNECTION_COUNT", StaticData.dsConnCount.isDontLimit() ? Integer.valueOf(-1) : StaticData.dsConnCount.getValue().get().get())
					.set("DS_BANDWIDTH_PERCENT", StaticData.dsBandwidth.isDontLimit() ? -1 : StaticData.dsBandwidth.getValue().get().intValue())
			);
		}
		
		/**
		 * Records a fresh webserver start and the duration the caller measured.
		 */
		public void successStartingWebserver(int duration) throws DataAccessException
		{
			update(row -> row
					.set("WEBSERVER_START_STATUS", WebserverTrackingStatus.SUCCESS_START.getId())
					.set("WEBSERVER_START_DURATION", duration));
		}
		/**
		 * Same columns as successStartingWebserver, with the restart status.
		 */
		public void successRestartingWebserver(int duration) throws DataAccessException
		{
			update(row -> row
					.set("WEBSERVER_START_STATUS", WebserverTrackingStatus.SUCCESS_RESTART.getId())
					.set("WEBSERVER_START_DURATION", duration));
		}
		
		/**
		 * Stores the caller's failure status, error message and duration for the webserver step.
		 */
		public void failedApplyingToWebserver(WebserverTrackingStatus status, String errorMessage, int duration) throws DataAccessException
		{
			update(row -> row
					.set("WEBSERVER_START_STATUS", status.getId())
					.set("WEBSERVER_ERROR_MESSAGE", errorMessage)
					.set("WEBSERVER_START_DURATION", duration));
		}
	}
	
	/**
	 * Caches the values read from wintre_settings.conf; every method that reads or writes the
	 * cache is synchronized on the class.
	 */
	public static class ValidationValues
	{
		private static BwValidationValues validationValues = null;
		
		private static final FileX DEFAULT_CONF_FILE = FolderX.SERVER_HOME()
				.cd("conf")
				.cd("DeviceManagementOnpremise")
				.cd("Wintre")
				.file("wintre_settings.conf");
		
		
		public static boolean doesFileExists()
		{
			return DEFAULT_CONF_FILE.exists();
		}
		
		/**
		 * Returns a clone, so callers cannot change the cache. The first call reads the file; if
		 * reading or mapping fails, the error is logged and DEFAULT() is returned without caching,
		 * so the next call tries the file again.
		 */
		public static synchronized BwValidationValues get(EventLogger event)
		{
			if (validationValues != null)
				return validationValues.clone();
			
			try
			{
				validationValues = (BwValidationValues) DEFAULT_CONF_FILE.readAsProperties()
						.map(new BwValidationValues());
				// Warning bandwidth and warning type are expected as a pair; with only the
				// bandwidth present the missing-type event is logged, with only the type present
				// the missing-bandwidth event is logged, and the values are returned either way.
				if (!(validationValues.warningMinimumBandwidth.isPresent() && validationValues.warningType.isPresent()))
				{
					if (validationValues.warningMinimumBandwidth.isPresent())
						event.dataActions.EXPECTED_WARNING_BANDWIDTH_TYPE_PROP_NOT_PRESENT();
					else if (validationValues.warningType.isPresent())
						event.dataActions.EXPECTED_WARNING_BANDWIDTH_PROP_NOT_PRESENT();
				}
				return validationValues.clone();
			}
			catch (Exception ex)
			{
				event.dataActions.ERROR_FETCHING_VALIDATION_VALUES(ex);
			}
			
			return BwValidationValues.DEFAULT();
		}
		
		/**
		 * Drops the cache so get reads the file again.
		 */
		public static synchronized BwValidationValues reload(EventLogger event)
		{
			validationValues = null;
			return get(event);
		}
		
		/**
		 * Logs the new minimum and writes it through update; failures are logged, not thrown.
		 */
		public static synchronized void updateMinimumBandwidth(EventLogger event, int minimumBandwidth)
		{
			try
			{
				event.dataActions.UPDATING_MIN_REQ_BANDWIDTH(minimumBandwidth);
				update(v -> v.minimumBandwidth = minimumBandwidth);
			}
			catch (Exception ex)
			{
				event.dataActions.ERROR_UPDATING_MIN_REQ_BANDWIDTH_IN_FILE(DEFAULT_CONF_FILE, minimumBandwidth, ex);
			}
		}
		
		/**
		 * Sets warning bandwidth and type together, keeping the pair rule checked in get.
		 */
		public static synchronized void updateWarnMinimumBandwidth(EventLogger event, int warningBandwidth, MinBandwidthWarningType warningType)
		{
			try
			{
				event.dataActions.UPDATING_WARN_MIN_REQ_BANDWIDTH(warningBandwidth, warningType);
				update(v ->
				{
					v.warningMinimumBandwidth = Optional.of(warningBandwidth);
					v.warningType = Optional.of(warningType);
				});
			}
			catch (Exception ex)
			{
				event.dataActions.ERROR_UPDATING_WARN_MIN_REQ_BANDWIDTH_IN_FILE(DEFAULT_CONF_FILE, warningBandwidth, warningType, ex);
			}
		}
		
		/**
		 * Reads the cache directly, so get must have loaded it; returns early with a log entry
		 * when no warning bandwidth is set, otherwise clears bandwidth and type together.
		 */
		public synchronized  static void clearWarnMinimumBandwidth(EventLogger event)
		{
			try
			{
				if(!validationValues.warningMinimumBandwidth.isPresent())
				{
					event.dataActions.ALREADY_CLEARED_WARN_MIN_REQ_BANDWIDTH();
					return;
				}
				
				event.dataActions.CLEARING_WARN_MIN_REQ_BANDWIDTH();
				update(v ->
				{
					v.warningMinimumBandwidth = Optional.empty();
					v.warningType = Optional.empty();
				});
			}
			catch (Exception ex)
			{
				event.dataActions.ERROR_CLEARING_WARN_MIN_REQ_BANDWIDTH_IN_FILE(DEFAULT_CONF_FILE, ex);
			}
		}
		
		/**
		 * Stores a new expire time for the tracking data; failures are logged, not thrown.
		 */
		public static synchronized void updateMetrackExpireTime(EventLogger event, long newExpireTime)
		{
			try
			{
				event.dataActions.UPDATING_METRACK_EXPIRE_TIME(newExpireTime);
				update(v -> v.metrackExpireTime = newExpireTime);
			}
			catch (Exception ex)
			{
				event.dataActions.ERROR_UPDATING_METRACK_EXPIRE_TIME(DEFAULT_CONF_FILE, newExpireTime, ex);
			}
		}
		
		/**
		 * Rewrites the file from the cached object only when isChanged reports a change for the
		 * consumer; the cache must already be loaded.
		 */
		private static void update(Consumer<BwValidationValues> consumer) throws InvocationTargetException, IllegalAccessException, IOException
		{
			if (validationValues.isChanged(consumer))
				PropertiesUtil.mapToProperty(validationValues).writeToFile(DEFAULT_CONF_FILE);
		}
	}

	/**
	 * Shared counters for the latest apply; the three counts start at 0, the DontLimitable fields
	 * start null and must be assigned before successfullyApplied reads them, and dsList is not
	 * read in this class.
	 */
	public static class StaticData{
		public static int directAgentCount = 0;
		public static int dsCount = 0;
		public static int dsAgentCount = 0;
		public static DontLimitable<Positive<Integer>> directAgentConnCount;
		public static DontLimitable<Positive<Integer>> dsConnCount;
		public static DontLimitable<Percentage_0_100> dsBandwidth;
		public static Set<String> dsList;
	}
}

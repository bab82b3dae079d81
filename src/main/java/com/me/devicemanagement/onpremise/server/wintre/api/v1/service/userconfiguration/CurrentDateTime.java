/*
 * Captures the local date and time once, at construction, and exposes its weekday, hour, minute
 * and minutes since midnight. Every check made through one instance therefore sees the same
 * moment.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants.Day;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class CurrentDateTime {
	private final LocalDateTime dateTime;
	public final Day weekday;
	public final int hour;
	public final int minute;
	public final int timeInMinutes;

	public CurrentDateTime() {
		this.dateTime = LocalDateTime.now();
		this.weekday = Day.convert(dateTime.getDayOfWeek().getValue());
		this.hour = dateTime.getHour();
		this.minute = dateTime.getMinute();
		// For example, 14:25 gives 14 * 60 + 25 = 865.
		this.timeInMinutes = hour * 60 + minute;
	}

	public long difference(Day day, int timeInMinutes) {
		LocalDateTime next = day.nextOccurrence(timeInMinutes);
		return ChronoUnit.MILLIS.between(dateTime, next);
	}

	public boolean isBetween(int fromTimeInMinute, int toTimeInMinute) {
		return fromTimeInMinute <= timeInMinutes && timeInMinutes < toTimeInMinute;
	}
}

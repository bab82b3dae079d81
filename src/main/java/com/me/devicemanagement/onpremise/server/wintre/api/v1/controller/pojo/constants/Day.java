package com.me.devicemanagement.onpremise.server.wintre.api.v1.controller.pojo.constants;

import com.me.devicemanagement.framework.utility.IFaceUtils;
import com.me.devicemanagement.framework.utility.conditions.Objectz;
import com.me.devicemanagement.framework.utility.contains.ContainsId;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;

/**
 * Weekdays with the ISO ids of java.time.DayOfWeek (MONDAY 1 to SUNDAY 7). Ids are stored.
 * Minutes count from midnight; 1440 is the end of the day (midnight of the next day).
 */
public enum Day implements ContainsId {
    MONDAY(1),
    TUESDAY(2),
    WEDNESDAY(3),
    THURSDAY(4),
    FRIDAY(5),
    SATURDAY(6),
    SUNDAY(7)
    ;

    public final int id;
    Day(int id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return this.id;
    }

    public static Day convert(int id) {
        return Objectz.throwIfNull(IFaceUtils.convert(values(), id), () -> new IllegalArgumentException("Illegal argument for Day : " + id));
    }

    public static Day current() {
        return convert(LocalDate.now().getDayOfWeek().getValue());
    }

    /**
     * The next time strictly after now that falls on this weekday at the given minute. For
     * example, MONDAY.nextOccurrence(570) on a Monday at 10:00 is 09:30 on the next Monday.
     */
    public LocalDateTime nextOccurrence(int minute) {
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime next = now.toLocalDate().with(TemporalAdjusters.nextOrSame(DayOfWeek.of(id)))
                .atStartOfDay().plusMinutes(minute);
        return next.isAfter(now) ? next : next.plusWeeks(1);
    }

    /**
     * The day on which the given minute next comes: today while it is still ahead, else tomorrow.
     */
    public static Day nextOccurrenceDay(int minute) {
        LocalDateTime now = LocalDateTime.now();
        LocalDate today = now.toLocalDate();
        LocalDate day = today.atStartOfDay().plusMinutes(minute).isAfter(now) ? today : today.plusDays(1);
        return convert(day.getDayOfWeek().getValue());
    }
}

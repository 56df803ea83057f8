package com.e2e.stingray.core.data.model.data;

import java.io.Serializable;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

/**
 * A point in time, converted between Date and LocalDateTime in the system time zone.
 */
public class Timestamp implements Serializable {
    private final LocalDateTime dateTime;

    public Timestamp(LocalDateTime dateTime) {
        this.dateTime = dateTime;
    }

    public Timestamp(Date date) {
        this(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()));
    }

    public Date asDate() {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public LocalDateTime asLocalDateTime() {
        return dateTime;
    }
}

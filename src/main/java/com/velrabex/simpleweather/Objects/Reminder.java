/*
 * Holds a reminder's title, description and two int time values, with no behaviour.
 */
package com.velrabex.simpleweather.Objects;

public class Reminder {
    public String title;
    public String description;
    public int time;
    public int reminderTime;
}

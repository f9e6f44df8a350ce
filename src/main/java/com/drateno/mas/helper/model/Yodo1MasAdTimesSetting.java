/*
 * Plain holder for one ad format's entry in the config's ad_times map, with both limits as
 * doubles.
 */
package com.drateno.mas.helper.model;

/**
 * The config's limits for one ad format: at most capping_day_limit shows a day and at least
 * pacing_frequency seconds between two shows; 0 turns a limit off.
 */
public class Yodo1MasAdTimesSetting {
    public double capping_day_limit;
    public double pacing_frequency;
}

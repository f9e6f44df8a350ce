/*
 * Plain holder for one placement, with its price as a double and no checks on any field.
 */
package com.drateno.mas.helper.model;

/**
 * One placement of a network in the config: its unit id, its price and the price type ("bidding"
 * for a real-time bidding placement).
 */
public class Yodo1MasNetworkPlacement {
    public String unit_id;
    public double price;
    public String price_type;
}

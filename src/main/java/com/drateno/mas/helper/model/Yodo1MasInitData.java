/*
 * Plain public fields with no logic. Objects, maps and lists left unset stay null, and the
 * primitive flags stay false.
 */
package com.drateno.mas.helper.model;

import java.util.List;
import java.util.Map;

/**
 * The app's ad config as the SDK's server sends it: the server flags, the limits per ad format
 * and, for each network, its adapter class (relative to com.drateno.mas.mediation), its
 * credentials and its placements per ad format (keyed by Yodo1Mas.AdType.getName()).
 */
public class Yodo1MasInitData {
    public boolean debug_log;
    public boolean debugger;
    /**
     * A Boolean rather than a boolean, so an absent value stays null and differs from false.
     */
    public Boolean ump;
    public String td_blacklist;
    public boolean test_mode;
    public boolean test_device;
    public Map<String, Yodo1MasAdTimesSetting> ad_times;
    public List<Network> networks;

    /**
     * One entry of networks; placements maps an ad format name to this network's list of
     * placements for that format.
     */
    public static class Network {
        public String name;
        public String adapter;
        public String app_id;
        public String app_key;
        public String native_ad_size;
        public Yodo1MasInitMediationAdapterInfo amazon;
        public Map<String, List<Yodo1MasNetworkPlacement>> placements;
    }
}

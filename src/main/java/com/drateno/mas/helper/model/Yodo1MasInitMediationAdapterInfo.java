package com.drateno.mas.helper.model;

/**
 * Extra init values the config may give a network beside its app id and key; handed to the
 * network adapter in its Config.
 */
public class Yodo1MasInitMediationAdapterInfo {
}

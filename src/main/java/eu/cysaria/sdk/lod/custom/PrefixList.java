package eu.cysaria.sdk.lod.custom;

/**
 * The prefixes that a CustomJsonResultSet may use to shorten IRIs. A new list is empty, so IRIs
 * are written in full.
 */
public class PrefixList {
}

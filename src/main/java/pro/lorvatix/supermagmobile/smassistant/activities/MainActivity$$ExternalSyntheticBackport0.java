/*
 * Declares an empty final class in the activities package, with no members.
 */
package pro.lorvatix.supermagmobile.smassistant.activities;

public final class MainActivity$$ExternalSyntheticBackport0 {}

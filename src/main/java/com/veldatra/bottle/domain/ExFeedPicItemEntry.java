package com.veldatra.bottle.domain;

/*
 * Ext Feed Pic Item
 */
public class ExFeedPicItemEntry {
}

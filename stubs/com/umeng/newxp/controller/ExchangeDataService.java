// Stand-in for Umeng's app-wall data service (com.umeng.newxp.controller.ExchangeDataService), a vendor jar
// not served by Maven Central. Plain stand-in: it only keeps the slot id; no ads are fetched.
package com.umeng.newxp.controller;

public class ExchangeDataService {

	private final String slotId;

	public ExchangeDataService(String slotId) {
		this.slotId = slotId;
	}
}

/*
 * Contract that receives tracked events with JSON parameters and payments with an amount and
 * currency.
 */
package com.prilarel.coclua;

public interface AdvertiserHandler {
	public void advertiserTrackEvent( String event, String jsonParams );
	public void advertiserTrackPayment( String event, double value, String currency );

}

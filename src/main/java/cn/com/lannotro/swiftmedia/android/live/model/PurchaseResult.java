/*
 * Jackson-mapped purchase reply that carries only the subscription id from "subscription_id".
 */
package cn.com.lannotro.swiftmedia.android.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PurchaseResult {

	@JsonProperty("subscription_id")
	private long subscriptionId;

	public long getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

}

/*
 * Pairs a count with a connection value wrapped as DontLimitable of a Positive integer; both are
 * fixed once constructed.
 */
package com.me.devicemanagement.onpremise.server.wintre.api.v1.service.userconfiguration;

import com.me.devicemanagement.framework.utility.datatype.DontLimitable;
import com.me.devicemanagement.framework.utility.number.Positive;

class CountAndConnection {
	final int count;
	final DontLimitable<Positive<Integer>> connection;

	public CountAndConnection(int count, DontLimitable<Positive<Integer>> connection) {
		this.count = count;
		this.connection = connection;
	}
}

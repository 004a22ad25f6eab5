/*
 * Holds one cloud account's resource figures as strings: total and used storage, total and used
 * channel counts, memory, CPU, bandwidth and location count. Values are stored exactly as given,
 * with no parsing or checks.
 */
package com.jalviro.bby;

public class CloudConfigInfo {

	public String cloudtotalsize;
	public String cloudusesize;
	public String channeltotalcount;
	public String memory;
	public String cpu;
	public String bandwidth;
	public String channelusedcount;
	public String locationcount;
	public CloudConfigInfo(String cloudtotalsize,
						   String cloudusesize,
						   String channeltotalcount,
						   String memory,
						   String cpu,
						   String bandwidth,
						   String channelusedcount,
						   String locationcount){
		this.cloudtotalsize=cloudtotalsize;
		this.cloudusesize=cloudusesize;
		this.channeltotalcount=channeltotalcount;
		this.memory=memory;
		this.cpu=cpu;
		this.bandwidth=bandwidth;
		this.channelusedcount=channelusedcount;
		this.locationcount=locationcount;
	}
}

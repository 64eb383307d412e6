package com.jalralin.internal;

public class TraceRecord extends ResultBase
{
	public TraceRecord(String serviceVersion, String id)
	{
		super(serviceVersion, id);
	}

	/**
	 * The trace ID
	 */
	public String TrcId = "";
	
	/**
	 * The airport code.
	 */
	public String AirportCode = "";

	/**
	 * The reverse DNS entry.
	 */
	public String Rdns = "";
	
	/**
	 * The route of the trace. Each hop is represented by a TraceHop object. 
	 */
	public TraceHop[] Route = new TraceHop[0];
	
	/**
	 * ISP details. 
	 */
	public IspDetails IspInfo = new IspDetails();
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		TraceRecord rec = (TraceRecord)super.clone();
		// Route gets a fresh array of cloned hops, so copy and original share no hop objects; a
		// null hop throws here.
		rec.Route = new TraceHop[Route.length];
		for (int i=0; i<Route.length; i++)
			rec.Route[i] = (TraceHop)Route[i].clone();
		return rec;
	}
}

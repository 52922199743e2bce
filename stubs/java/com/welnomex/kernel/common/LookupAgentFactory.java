// Stand-in for the managing server kernel's LookupAgentFactory: hands out the lookup agent.
package com.welnomex.kernel.common;

public class LookupAgentFactory {
	private static LookupAgentFactory instance = new LookupAgentFactory();
	private LookupAgent lookupAgent = new LookupAgent();

	public static LookupAgentFactory getInstance() {
		return instance;
	}

	public LookupAgent getLookupAgent() throws KernelException {
		return lookupAgent;
	}
}

/*
 * Builds shell command lines for the system ping and ping6 binaries. The nested builder formats
 * each option as a text fragment that already starts with a space. The two build methods then join
 * these fragments in a fixed order, one for IPv4 and one for IPv6.
 */
package com.calldorado.sdk.framework;

import java.util.Locale;

final class PingCommand
{
	private String binaryPath;
	private String host;
	private String extraArgs = "";
	private String ttl = null;

	private String countV4;
	private String countV6;
	private String interval;
	private String timeoutV4;
	private String timeoutV6;

	PingCommand()
	{
	}

	final String buildCommandV4()
	{
		// Since each fragment carries its own leading space, plain concatenation gives, for count
		// 5, value 1.0 and 56, "/system/bin/ping -c 5 -i 1.000000 -s 56 host". Fields never set
		// hold null, so setIpVersion, setHost and applyConfig need to run first.
		return binaryPath + countV4 + timeoutV4 + interval + (ttl == null ? "" : ttl) + extraArgs + host;
	}

	final String buildCommandV6()
	{
		return binaryPath + countV6 + timeoutV6 + interval + (ttl == null ? "" : ttl) + extraArgs + host;
	}

	static final class PingCommandBuilder
	{
		private PingCommand command;

		final PingCommandBuilder setIpVersion(boolean isIpv6)
		{
			command.binaryPath = String.format(Locale.ENGLISH, "/system/bin/ping%s", isIpv6 ? "6" : "");
			return this;
		}

		final PingCommandBuilder setHost(String host)
		{
			command.host = String.format(Locale.ENGLISH, " %s", host);
			return this;
		}

		final PingCommandBuilder setTtl(int ttl)
		{
			command.ttl = String.format(Locale.ENGLISH, " -t %d", ttl);
			return this;
		}

		final PingCommandBuilder applyConfig(IcmpConfig config)
		{
			command.countV4 = String.format(Locale.ENGLISH, " -c %d", config.getCountV4());
			command.countV6 = String.format(Locale.ENGLISH, " -c %d", config.getCountV6());
			command.interval = String.format(Locale.ENGLISH, " -s %d", config.getInterval());
			// %f always prints six decimals, so 0.5 becomes " -i 0.500000". Locale.ENGLISH keeps
			// the dot as the decimal separator.
			command.timeoutV4 = String.format(Locale.ENGLISH, " -i %f", config.getTimeoutV4());
			command.timeoutV6 = String.format(Locale.ENGLISH, " -i %f", config.getTimeoutV6());


			String instructionline = config.getExtraArgs();
			// Extra arguments are added only when the text is non-empty and holds a dash.
			// Otherwise extraArgs stays empty.
			if (!instructionline.equals("") && instructionline.contains("-"))
			{
				command.extraArgs = " " + instructionline;
			}
			return this;
		}

		final PingCommand build()
		{
			return command;
		}

		PingCommandBuilder()
		{
			command = new PingCommand();
		}
	}
}

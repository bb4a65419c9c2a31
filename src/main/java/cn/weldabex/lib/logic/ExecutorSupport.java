package cn.weldabex.lib.logic;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one executor that every processor runs its requests on.
 */
public class ExecutorSupport {

	private static ExecutorService sExecutor;

	public static synchronized Executor getExecutor() {
		if (sExecutor == null) {
			// Four threads shared by all processors, made on first use and never shut down here.
			sExecutor = Executors.newFixedThreadPool(4);
		}
		return sExecutor;
	}
}

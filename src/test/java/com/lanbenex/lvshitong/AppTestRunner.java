package com.lanbenex.lvshitong;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs every test class of the app: the sandbox takes org.apache.http from httpclient 4.5, not from
 * android-all's partial copy. Every test class uses it, so all share one kind of sandbox.
 */
public class AppTestRunner extends RobolectricTestRunner {
	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * What the app's worker threads post after a test's last step runs in that test, not in the next
	 * one's set-up; what they post later (a code's 60 s countdown) finds the test's windows gone.
	 */
	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		try {
			Class<?> server = bootstrappedMethod.getDeclaringClass().getClassLoader().loadClass(TestServer.class.getName());
			server.getMethod("settle").invoke(null);
			server.getMethod("closeWindows").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.afterTest(method, bootstrappedMethod);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquirePackage("courtstub.")
				.doNotAcquireClass("courtstub.CourtServer")
				.build();
	}
}

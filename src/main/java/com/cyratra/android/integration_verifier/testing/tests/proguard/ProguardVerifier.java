package com.cyratra.android.integration_verifier.testing.tests.proguard;

import com.cyratra.android.integration_verifier.utility.IVLogger;

public class ProguardVerifier {
	private final String stubName;

	public ProguardVerifier() {
		stubName = "ProguardVerifier";
	}

	/**
	 * Compares the runtime simple name of this class with a fixed literal, so a rename by
	 * shrinking makes the two differ and returns true.
	 */
	public boolean isClassRenamed() {
		//If this class's simple name differs from the stub name, the class was renamed
		IVLogger.log("ProguardVerificationStub | static className = ProguardVerifier");
		IVLogger.log("ProguardVerificationStub | static CatchMe.getSimpleName() = " + ProguardVerifier.class.getSimpleName());
		return !stubName.equals(ProguardVerifier.class.getSimpleName());
	}
}

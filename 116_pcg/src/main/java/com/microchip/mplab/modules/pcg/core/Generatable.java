/*
 * Contract for objects passed to code generation: where their output goes and under which
 * prefixes, which data model and C and header templates to use, and callbacks for the outcome.
 */
package com.microchip.mplab.modules.pcg.core;

public interface Generatable<T> extends PCGObject {

	public String getFolder();

	public String getFilePrefix();

	public String getFunctionPrefix();

	public String getGeneratedAPIName();

	public T getDataModel();

	public String getConfigurationDescription();

	public void codeGenerationSuccessful();

	public void codeGenerationFailed();

	String getCTemplate();

	String getHTemplate();
}

/*
 * Abstract base that gives subclasses a shared application context field.
 */
package com.melsatec.roadexame.tts;

import com.melsatec.roadexame.Kemu3AppContext;

public abstract class BaseTts {
	
	protected Kemu3AppContext appContext;
	
	
}

/*
 * Callback a host activity implements so the final tutorial page can end the tutorial.
 */
package com.lanrinix.taswak.tutorial;

public interface TutorialInterface {
	
	public void finishTutorial();

}

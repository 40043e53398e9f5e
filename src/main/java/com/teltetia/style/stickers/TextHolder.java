/*
 * Plain holder for four strings. The first and second texts have only setters, while the third and
 * fourth also have getters.
 */
package com.teltetia.style.stickers;

public class TextHolder {

	String firstText, secondText, thirdText, fourthText;

	public String getThirdText() {
		return thirdText;
	}

	public void setFirstText(String fofr) {
		this.firstText = fofr;
	}

	public String getFourthText() {
		return fourthText;
	}

	public void setSecondText(String sond) {
		this.secondText = sond;
	}

	public void setThirdText(String third) {
		this.thirdText = third;
	}

	public void setFourthText(String foerth) {
		this.fourthText = foerth;
	}

}

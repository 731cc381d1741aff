/*
 * Empty abstract subclass adding nothing to BaseCompanionActivity, so concrete screens still
 * implement its abstract methods.
 */
package com.dalvevan.template.ui.activity;

public abstract class BaseWeatherCompanionActivity extends BaseCompanionActivity {

}

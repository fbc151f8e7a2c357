/*
 * Holds one WetherDataModel reference as its only state.
 */
package com.raltelio.ck3bao.tv.model;

public class DataModel {

      private WetherDataModel mWetherDataModel;

}

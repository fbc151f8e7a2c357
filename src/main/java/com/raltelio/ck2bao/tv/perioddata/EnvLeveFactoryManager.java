/*
 * Routes a raw reading to the grading model for a given model class and returns that model after
 * it has processed the value. getFactory compares the class's name against each known model and
 * fetches that model's shared instance through a small private helper. It then calls
 * processByValue on it, so the same singleton comes back on every call and its fields change with
 * each new reading.
 */
package com.raltelio.ck2bao.tv.perioddata;

public class EnvLeveFactoryManager {

	private static String TAG = EnvLeveFactoryManager.class.getSimpleName();
	
	public static final int mTemperatureMsg = 1;//温度
	public static final int mPmMsg = 2;//PM
	/**
	 * Has the same value, 2, as mPmMsg.
	 */
	public static final int mPm25 = 2;
	public static final int mHumidityMsg = 3;//湿度
	public static final int mHarmfulGasMsg = 4;//有害气体
	public static final int mHarmfulMsg = 9;//有害物质
	public static final int mGasPressMsg = 5;//气压
	public static final int mElevationMsg = 6;//海拔
	public static final int mNoiseMsg = 7;//噪音
	public static final int mAnalyzeComfortMsg = 8;//舒适度
	public static final int mPm10 = 10;//PM10
	public static final int mCo2 = 11;//CO2
	public static final int mTVOC = 13;//TVOC
	/**
	 * Returns null when the class matches none of the eight models; at most one branch can match
	 * because the compared names all differ.
	 */
	public static EnvLevelModel getFactory(Class pClass,float pValue){
		// Matching is by fully qualified name, so a subclass of a model does not match its
		// parent's branch.
		String className = pClass.getName();
		EnvLevelModel _EnvLevelModel = null;
		if(className.equals(NoiseModel.class.getName())){
			// Each helper returns the model's shared instance, so processByValue updates state
			// that every holder of that instance sees.
			_EnvLevelModel = NoiseModelFactory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(PMEvnModel.class.getName())){
			_EnvLevelModel = PmFactory.getInstance();
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(TVOCModle.class.getName())){
			_EnvLevelModel = TvocFactory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(RelativeHumidityModle.class.getName())){
			_EnvLevelModel = HumidityFactory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(TemperatureModle.class.getName())){
			_EnvLevelModel = TemperatureFactory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(HCHOModle.class.getName())){
			_EnvLevelModel = HchoFactory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(CO2Model.class.getName())){
			_EnvLevelModel = Co2Factory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		if(className.equals(PM10Model.class.getName())){
			_EnvLevelModel = PM10Factory.getInstance(pValue);
			_EnvLevelModel.processByValue(pValue);
		}
		return _EnvLevelModel;
	}
	
	private static class NoiseModelFactory{
		private static NoiseModel getInstance(float pValue){
			return NoiseModel.getInstance();
		}
	}
	private static class PmFactory{
		private static PMEvnModel getInstance(){
			return PMEvnModel.getInstance();
		}
	}
	private static class TvocFactory{
		private static TVOCModle getInstance(float pValue){
			return TVOCModle.getInstance();
		}
	}
	private static class HumidityFactory{
		private static RelativeHumidityModle getInstance(float pValue){
			return RelativeHumidityModle.getInstance();
		}
	}
	private static class TemperatureFactory{
		private static TemperatureModle getInstance(float pValue){
			return TemperatureModle.getInstance();
		}
	}
	private static class HchoFactory{
		private static HCHOModle getInstance(float pValue){
			return HCHOModle.getInstance();
		}
	}
	private static class Co2Factory{
		private static CO2Model getInstance(float pValue){
			return CO2Model.getInstance();
		}
	}
	private static class PM10Factory{
		private static PM10Model getInstance(float pValue){
			return PM10Model.getInstance();
		}
	}

	
	
	
}

/*
 * Holds three int values, packageTime, remainTime and isOpenCTD, each read and written through its
 * own getter and setter.
 */
package cn.teltaren.xxt.net.response;

public class CTDMealResponse extends BaseResponse
{
	private int packageTime;

	private int remainTime;
	
	/**
	 * Kept as an int rather than a boolean, so it can hold any int value and is 0 until set.
	 */
	private int isOpenCTD;

	public int getPackageTime()
	{
		return packageTime;
	}

	public void setPackageTime(int packageTime)
	{
		this.packageTime = packageTime;
	}

	public int getRemainTime()
	{
		return remainTime;
	}

	public void setRemainTime(int remainTime)
	{
		this.remainTime = remainTime;
	}

	public int getIsOpenCTD()
	{
		return isOpenCTD;
	}

	public void setIsOpenCTD(int isOpenCTD)
	{
		this.isOpenCTD = isOpenCTD;
	}
	
}

package com.jalrovan.tdmap.httpBase;

/**
 * 上传文件参数属性类
 * 
 */
public final class FileParam
{

	/**
	 * The name becomes the multipart field name. Null data makes the file be skipped.
	 */
	private String name = "";
	/** 文件表单：二进制数据 */
	private byte[] data = null;

	/**
	 * 返回文件参数的名字。
	 * 
	 * @return 文件参数的名字。
	 */
	public final String getName()
	{
		return name;
	}

	/**
	 * 返回文件的二进制数据。
	 * 
	 * @return 文件的二进制数据。
	 */
	public final byte[] getData()
	{
		return data;
	}

}

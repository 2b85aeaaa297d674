package com.jh.common.bean;

import java.io.Serializable;

/**
 * 通知栏消息：标题和内容
 */
public class MsgNote implements Serializable {
	/**
	 * The fixed id lets notes serialized earlier still load after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String title;
	public String content;
}

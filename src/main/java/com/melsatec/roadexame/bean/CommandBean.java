/*
 * Serializable command record holding a name, voice text or file path, display attributes, compose
 * details and judgments. Equality and hashing use only name and no, so beans with the same pair
 * count as equal whatever their id. composeVoiceString chooses what to speak: an existing file
 * path, else the voice text, else a fixed fallback message.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.common.Constants;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.util.StringUtil;

import java.io.File;
import java.io.Serializable;
import java.util.List;

public class CommandBean extends BaseBean implements Serializable
{
	/**
	 * Fixed serialVersionUID keeps serialized instances readable across compatible class changes.
	 */
	private static final long serialVersionUID = 3601090725860713577L;

	private int id;
	private String name;
	private int type;
	private String shortName;
	private String voice;
	private String no;
	private String answer;
	private int sort;
	private int isHidden;
	private int classify;
	private String backgroundColor;
	private List<ComposeCmdDetail> composeList;
	private int isCompose;
	private int isDing;
	private List<BaseJudgment> lstJudgments;
	private String filePath;
	private int uid;

	public String getBackgroundColor()
	{
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor)
	{
		this.backgroundColor = backgroundColor;
	}

	/**
	 * get_id/set_id and getId/setId both read and write the same id field.
	 */
	public int get_id()
	{
		return id;
	}

	public void set_id(int _id)
	{
		this.id = _id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getVoice()
	{
		return voice;
	}

	public void setVoice(String voice)
	{
		this.voice = voice;
	}

	

	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}

	public String getNo()
	{
		return no;
	}

	public void setNo(String no)
	{
		this.no = no;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String getShortName()
	{
		return shortName;
	}

	public void setShortName(String shortName)
	{
		this.shortName = shortName;
	}

	public int getSort()
	{
		return sort;
	}

	public void setSort(int sort)
	{
		this.sort = sort;
	}

	public int getIsHidden()
	{
		return isHidden;
	}

	public void setIsHidden(int isHidden)
	{
		this.isHidden = isHidden;
	}

	public int getClassify()
	{
		return classify;
	}

	public void setClassify(int classify)
	{
		this.classify = classify;
	}

	public List<ComposeCmdDetail> getComposeList()
	{
		return composeList;
	}

	public void setComposeList(List<ComposeCmdDetail> composeList)
	{
		this.composeList = composeList;
	}


	public int getIsCompose()
	{
		return isCompose;
	}

	public void setIsCompose(int isCompose)
	{
		this.isCompose = isCompose;
	}

	public int getId()
	{
		return id;
	}

	public void setId(int id)
	{
		this.id = id;
	}

	public int getIsDing()
	{
		return isDing;
	}

	public void setIsDing(int isDing)
	{
		this.isDing = isDing;
	}

	@Override
	public boolean equals(Object object)
	{
		if(object == null)
			return false;
		if(this == object)
			return true;
		// instanceof lets a subclass instance compare equal when name and no match.
		if(!(object instanceof CommandBean))
			return false;
		
		CommandBean cb = (CommandBean) object;
		// Null-safe on both fields: two nulls count as equal, while null against a value does not.
		return (this.name == null ? cb.getName() == null : this.name.equals(cb.getName()))
				&& (this.no == null ? cb.getNo() == null : this.no.equals(cb.getNo())); 
	}
	
	@Override
	public int hashCode()
	{
		// Uses the same fields as equals, so equal beans hash alike; for example, name null and no
		// "A" gives 0*31 + 65 = 65.
		return (this.name == null ? 0 : this.name.hashCode()) * 31 + (this.no == null ? 0 : this.no.hashCode());
	}
	

	public boolean isDing()
	{
		// True only when isDing equals Constants.IS_DING.
		return Constants.IS_DING == this.isDing;
	}

	public String getFilePath()
	{
		return filePath;
	}

	public void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	@Override
	public String toString()
	{
		// Returns the name, which may be null.
		return name;
	}

	public List<BaseJudgment> getLstJudgments()
	{
		return lstJudgments;
	}

	public void setLstJudgments(List<BaseJudgment> lstJudgments)
	{
		this.lstJudgments = lstJudgments;
	}

	public String composeVoiceString()
	{
		String voiceStr = "";
		if (!StringUtil.isEmpty(getFilePath()))
		{
			File file = new File(getFilePath());
			// A directory or a missing path fails this check and falls back to the voice text.
			if (file.exists() && file.isFile())
			{
				// The braces mark the value as a file path rather than spoken text; for example,
				// an existing "/a.mp3" yields "{/a.mp3}".
				voiceStr += "{" + getFilePath() + "}";
			}
			else
			{
				if (!StringUtil.isEmpty(getVoice()))
				{
					voiceStr += getVoice();
				}
				else
				{
					voiceStr += "该指令不存在，请重新编辑";
				}
			}
		}
		else
		{
			// Same fallback as above: voice text when present, otherwise the fixed message.
			voiceStr += StringUtil.isEmpty(getVoice()) ? "该指令不存在，请重新编辑" : getVoice();
		}
		return voiceStr;
	}

	public int getUid()
	{
		return uid;
	}

	/**
	 * uid is a separate field from id.
	 */
	public void setUid(int uid)
	{
		this.uid = uid;
	}
	
	

}

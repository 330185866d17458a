/*
 * Snapshot of the logged-in user's data for backup. composeBean fills every list from its DAO and
 * records the user id, the app version and the current time as strings. All other members are
 * plain getters and setters over these fields.
 */
package com.melsatec.roadexame.bean;

import com.melsatec.roadexame.AppContext;
import com.melsatec.roadexame.dao.ComandDao;
import com.melsatec.roadexame.dao.ComposeCmdDao;
import com.melsatec.roadexame.dao.ConfigDao;
import com.melsatec.roadexame.dao.GlobalDao;
import com.melsatec.roadexame.dao.JudgDao;
import com.melsatec.roadexame.dao.LightDao;
import com.melsatec.roadexame.dao.MsgDao;
import com.melsatec.roadexame.dao.RoadMapDao;
import com.melsatec.roadexame.dao.SubDao;
import com.melsatec.roadexame.judgment.BaseJudgment;
import com.melsatec.roadexame.judgment.CmdJudgRela;
import com.melsatec.roadexame.util.DateUtil;

import java.util.List;

public class BackupBean
{
	/**
	 * Lists stay null until composeBean or a setter assigns them.
	 */
	List<GlobalBean> globals;
	private List<LightBean> lights;
	List<Line> lines;
	/**
	 * Filled from findAllCmdForCovery; allcmd2Beans below comes from findAllCmd2ForCovery.
	 */
	List<CommandBean> allcmdBeans;
	List<CommandBean> allcmd2Beans;
	List<KoufenClassifyBean> koufenClassifyBeans;
	/**
	 * allJudges comes from JudgDao.findForBack and allRelas from JudgDao.findForUpload.
	 */
	List<BaseJudgment> allJudges;
	List<CmdJudgRela> allRelas;
	List<ComposeCmdDetail> composeCmdDetails;
	List<Config> configs;
	List<MsgBean> msgs;
	private String userId;
	/**
	 * String form of appContext.getVersion().
	 */
	private String version;
/**
 * Time the snapshot was composed, from DateUtil.getCurrentDateTime.
 */
private String time;
	
	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getTime()
	{
		return time;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public List<LightBean> getLights()
	{
		return lights;
	}

	public void setLights(List<LightBean> lights)
	{
		this.lights = lights;
	}

	public List<Line> getLines()
	{
		return lines;
	}

	public void setLines(List<Line> lines)
	{
		this.lines = lines;
	}

	
	public List<CommandBean> getAllcmdBeans()
	{
		return allcmdBeans;
	}

	public void setAllcmdBeans(List<CommandBean> allcmdBeans)
	{
		this.allcmdBeans = allcmdBeans;
	}

	

	public List<KoufenClassifyBean> getKoufenClassifyBeans()
	{
		return koufenClassifyBeans;
	}

	public void setKoufenClassifyBeans(List<KoufenClassifyBean> koufenClassifyBeans)
	{
		this.koufenClassifyBeans = koufenClassifyBeans;
	}

	
	public List<CmdJudgRela> getAllRelas()
	{
		return allRelas;
	}

	public void setAllRelas(List<CmdJudgRela> allRelas)
	{
		this.allRelas = allRelas;
	}

	
	public List<ComposeCmdDetail> getComposeCmdDetails()
	{
		return composeCmdDetails;
	}

	public void setComposeCmdDetails(List<ComposeCmdDetail> composeCmdDetails)
	{
		this.composeCmdDetails = composeCmdDetails;
	}

	public List<Config> getConfigs()
	{
		return configs;
	}

	public void setConfigs(List<Config> configs)
	{
		this.configs = configs;
	}

	

	public List<MsgBean> getMsgs()
	{
		return msgs;
	}

	public void setMsgs(List<MsgBean> msgs)
	{
		this.msgs = msgs;
	}

	

	public List<GlobalBean> getGlobals()
	{
		return globals;
	}

	public void setGlobals(List<GlobalBean> globals)
	{
		this.globals = globals;
	}

	/**
	 * Needs a logged-in user whose id parses as an int; otherwise getLoginUser or Integer.parseInt
	 * throws. Each user-scoped query gets that number, so an id of "42" passes 42.
	 */
	public static BackupBean composeBean(AppContext appContext)
	{
		
		BackupBean bean = new BackupBean();
		bean.setUserId(appContext.getLoginUser().getId());
		bean.setVersion(String.valueOf(appContext.getVersion()));
		bean.setTime(DateUtil.getCurrentDateTime());
		bean.setLights(LightDao.getInstance(appContext).findAllLines(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setLines(RoadMapDao.get(appContext).findLinesForBackup(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setAllcmdBeans(ComandDao.getInstance(appContext).findAllCmdForCovery(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setKoufenClassifyBeans(SubDao.get(appContext).findAllClassifyAndItem(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setAllJudges(JudgDao.getInstance(appContext).findForBack(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setAllRelas(JudgDao.getInstance(appContext).findForUpload(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setComposeCmdDetails(ComposeCmdDao.get(appContext).findAllComposeForBackup(Integer.parseInt(appContext.getLoginUser().getId())));
		// Configs and messages are read without the user id, unlike the other lists.
		bean.setConfigs(ConfigDao.get().getAllConfigForBack());
		bean.setMsgs(MsgDao.getInstance(appContext).findAllMsgs());
		bean.setGlobals(GlobalDao.getInstance(appContext).findAllGlobals(Integer.parseInt(appContext.getLoginUser().getId())));
		bean.setAllcmd2Beans(ComandDao.getInstance(appContext).findAllCmd2ForCovery(Integer.parseInt(appContext.getLoginUser().getId())));
		return bean;
	}

	public List<BaseJudgment> getAllJudges()
	{
		return allJudges;
	}

	public void setAllJudges(List<BaseJudgment> allJudges)
	{
		this.allJudges = allJudges;
	}

	
	public List<CommandBean> getAllcmd2Beans()
	{
		return allcmd2Beans;
	}

	public void setAllcmd2Beans(List<CommandBean> allcmd2Beans)
	{
		this.allcmd2Beans = allcmd2Beans;
	}

}

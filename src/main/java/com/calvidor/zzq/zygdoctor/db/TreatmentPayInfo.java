/*
 * Describes one paid consultation entry with the same fields as TreatmentFreeInfo: the user,
 * consultation id and type, title, disease, consultation type and state, use counts, and
 * last-message data. The getters and setters copy values in and out with no validation, so codes
 * outside those listed in the field comments are stored as given. The LitePal base makes each
 * instance a storable row, and Serializable lets it be passed as one object.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 移动医院 type字段：
 *1通道地址，
 * 2特色中医，
 * 3杏林医点
 * 4添加优药
 */
public class TreatmentPayInfo extends DataSupport implements Serializable{

    /**
     * Stored independently of lastMsgTime; nothing here sets one from the other.
     */
    private boolean hasLastMessage=false;

    public boolean isHasLastMessage() {
        return hasLastMessage;
    }

    public void setHasLastMessage(boolean hasLastMessage) {
        this.hasLastMessage = hasLastMessage;
    }

    private long lastMsgTime=0;

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /**
     * LitePal keys rows on a field named id; the Type-plus-ConsultId value must be computed by the
     * caller and passed to setId.
     */
    private int id;  //类型+ConsultId的唯一id
	
	private int Type;//0文章会话（默认），1通道地址，2特色中医，3杏林医点 4添加优药
	
	public int getId() {
		return id;
	}

	/**
	 * The accessors for ConsultType through RemainTimes come before their fields, which are
	 * declared further down; Java allows a field to be declared after the methods that use it.
	 */
	public int getConsultType() {
        return ConsultType;
    }

    public void setConsultType(int consultType) {
        ConsultType = consultType;
    }

    public int getConsultState() {
        return ConsultState;
    }

    public void setConsultState(int consultState) {
        ConsultState = consultState;
    }

    public int getTimes() {
        return Times;
    }

    public void setTimes(int times) {
        Times = times;
    }

    public int getRemainTimes() {
        return RemainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        RemainTimes = remainTimes;
    }

    public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return Type;
	}

	public void setType(int Type) {
		this.Type = Type;
	}

	private int UserId;

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}
	
	private int ConsultId; //咨询ID

	public int getConsultId() {
		return ConsultId;
	}

	public void setConsultId(int consultId) {
		ConsultId = consultId;
	}

	
	private String HX_UserName;  //对应环信的ID

	public String getHX_UserName() {
		return HX_UserName;
	}

	public void setHX_UserName(String hX_UserName) {
		HX_UserName = hX_UserName;
	}
	
	
	private String Title; //咨询标题

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}
	
	
	private String Disease; //疾病名称

	public String getDisease() {
		return Disease;
	}

	public void setDisease(String disease) {
		Disease = disease;
	}
	
	
	private String UserName;//用户名称

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
	
	
	private String UserHeaderUrl; //用户头像

	public String getUserHeaderUrl() {
		return UserHeaderUrl;
	}

	public void setUserHeaderUrl(String userHeaderUrl) {
		UserHeaderUrl = userHeaderUrl;
	}
	
	
	private int ConsultType;   //咨询类型 0：免费咨询 1：收费咨询（进入到详情的值） 2.处方咨询（进入到详情的值）
	
	private int ConsultState;  //咨询状态  //咨询已结束 0（默认），1：进行中 2、开药中 3、已开药  5：待支付  7:待制作
	
	/**
	 * Times and RemainTimes are independent ints, and nothing stops RemainTimes from going
	 * negative or exceeding Times.
	 */
	private int Times;   //咨询次数
	private int RemainTimes;  //剩余次数

    @Override
    public String toString() {
        // Uses the same layout as TreatmentFreeInfo apart from the class name, so log lines from
        // the two records can be told apart only by that prefix.
        return "TreatmentPayInfo{" +
                "id=" + id +
                ", Type=" + Type +
                ", UserId=" + UserId +
                ", ConsultId=" + ConsultId +
                ", HX_UserName='" + HX_UserName + '\'' +
                ", Title='" + Title + '\'' +
                ", Disease='" + Disease + '\'' +
                ", UserName='" + UserName + '\'' +
                ", UserHeaderUrl='" + UserHeaderUrl + '\'' +
                ", ConsultType=" + ConsultType +
                ", ConsultState=" + ConsultState +
                ", Times=" + Times +
                ", RemainTimes=" + RemainTimes +
                ", lastMsgTime=" + lastMsgTime +
                ", hasLastMessage=" + hasLastMessage +
                '}';
    }

    /**
     * Fixed at 1 to keep earlier serialized instances loadable after compatible changes.
     */
    private static final long serialVersionUID = 1L;

}

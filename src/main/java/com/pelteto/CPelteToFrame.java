/*
 * Ties the client's sync machinery together on Android. Init must run first: it sets up logging,
 * device identity and strings, loads settings, builds the engine over a compressing CHttpRequest
 * that reports back here, and starts push if enabled. AddSource queues a mail source with its
 * connector, and Syncronize runs the engine. Both, and ClearSync, share m_SyncLock, so only one
 * sync runs at a time and the list of units does not change under it. The frame is itself the
 * engine's progress sink, and every callback becomes one info log line of code and text. It also
 * answers push events by storing the nonce in private preferences and starting a mail sync.
 */
package com.pelteto;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaza.core.comm.CMinkLog;
import com.cysaza.core.comm.CMinkString;
import com.cysaza.core.provider.CRMProvider;
import com.dalvelor.IPushEvent;
import com.minkhttp.CHttpRequest;
import com.pelteto.comm.CMinkVerMan;
import com.pelteto.comm.CStringMan;
import com.pelteto.comm.IPelteToDefine;
import com.pelteto.frame.ASyncFrame;
import com.pelteto.frame.CExceptionSyncEng;
import com.pelteto.frame.CMinkEngine;
import com.pelteto.frame.CRequestSync;
import com.pelteto.frame.IProgress;
import com.pelteto.frame.IProgressSrc;
import com.pelteto.frame.src.AMinkSrc.SyncID;
import com.pelteto.frame.src.AMinkSrc.SyncSrcMode;
import com.pelteto.source.mail.db.CElneTiaSource;
import com.solnoza.CMinkLogMan;
import com.solnoza.CMinkUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * The sync frame of the client: joins the settings, the engine with its mail source, and push.
 * Every progress event goes to the log with its IPelteToDefine code.
 */
public class CPelteToFrame extends ASyncFrame implements IPushEvent, IProgress, IProgressSrc {

	/** 로그 레벨: 에러와 정보 */
	public static final int LOG_LEVEL = 1;

	/**
	 * The application context from Init; the preferences, sources and device queries all use it.
	 */
	protected Context m_Context;
	/**
	 * The client_config string from Init doubles as the SharedPreferences file name in Pref.
	 */
	protected String m_sConfig;
	protected CPelteToSettings m_Settings;
	protected CMinkEngine m_Engine;
	protected CDalveLorSvc m_Push;

	/** One sync at a time; it also guards the engine's list of units. */
	protected final ReentrantLock m_SyncLock = new ReentrantLock();
	/**
	 * Volatile because StopSyncronize sets it from one thread while the engine polls
	 * isRequestedEnd on the syncing thread.
	 */
	protected volatile boolean m_bRequestedEnd = false;

	@Override
	public void Init(String client_config, Object jniEnv, Object jniObj, Object appCntext) {
		m_Context = (Context)appCntext;
		m_sConfig = client_config;

		// Logging is set up before the settings are loaded, so a load error below can still be
		// written.
		CMinkLogMan.InitLog(new CMinkLog(m_Context, LOG_LEVEL));
		CMinkUtils.setDeviceID(CMinkUtils.getDeviceID(m_Context));
		CMinkUtils.setDevicePhoneNumber(CMinkUtils.getDevicePhoneNumber(m_Context));
		CStringMan.InitString(new CMinkString());

		m_Settings = new CPelteToSettings(m_Context);
		try {
			// A load failure is only logged; Init carries on with whatever the settings object
			// holds.
			m_Settings.Load(client_config);
		} catch (CExceptionSyncEng e) {
			CMinkLogMan.WriteE((int)e.getCode(), e.getMessage());
		}
		CMinkVerMan.InitVer(new CMinkVer(m_Context, (String)m_Settings.getOther("serverurl"), m_Context.getPackageName()));

		m_Engine = new CMinkEngine();
		// Requests are always sent compressed, and this frame receives the HTTP progress events.
		m_Engine.Initialize(m_Settings, new CHttpRequest(m_Settings.getURL(), CRMProvider.getExternalStorageMinkHome(), true, this));
		m_Engine.setSyncProgress(this);

		m_Push = new CDalveLorSvc(m_Settings, this);
		// Push starts only when the settings enable it; ChangedConfig later starts or stops it
		// again.
		if (m_Settings.isPush())
			m_Push.Start();
	}

	@Override
	public void ClearSync() {
		// Locked so that units are never cleared while a sync is iterating them.
		m_SyncLock.lock();
		try {
			m_Engine.ClearSyncUnit();
		} finally {
			m_SyncLock.unlock();
		}
	}

	@Override
	public void AddSource(String sync_type, String source_config) {
		// Only the mail type is supported; any other type is logged with code -1034 and ignored.
		if (!"mail".equals(sync_type)) {
			CMinkLogMan.WriteE(-1034, "지원하지 않은 싱크 소스: " + sync_type);
			return;
		}
		// source_config reaches the mail source unchanged; the service passes the guid of one mail
		// there and the push handler passes null.
		CElneTiaSource src = new CElneTiaSource(m_Context, source_config);
		src.setSyncConnector(new CMailConnector(m_Settings.getUserID(), m_Settings.getPassword(), m_Settings.getDeviceID(),
				Other("companycode"), Other("companyname"), Other("classid"), Other("companyid"), Other("appversion"),
				CRMProvider.CONTENT_URI.toString(), m_Settings.getURL(), Other("emailpw")));
		// The settings are applied to the source before it is queued, so the engine never sees a
		// source that has not been configured.
		m_Settings.SetSrcSettings(src);

		m_SyncLock.lock();
		try {
			m_Engine.AddSyncUnit(new CRequestSync(src, this));
		} finally {
			m_SyncLock.unlock();
		}
	}

	/**
	 * Casts the raw setting value to String; a value of another type throws ClassCastException.
	 */
	String Other(String p_sKey) {
		return (String)m_Settings.getOther(p_sKey);
	}

	/** An unforced call returns at once while another sync runs. */
	@Override
	public void Syncronize(boolean bIsForce) {
		// A forced call waits for a running sync to finish and then runs its own; an unforced call
		// gives up.
		if (bIsForce)
			m_SyncLock.lock();
		else if (!m_SyncLock.tryLock())
			return;
		try {
			// Cleared inside the lock, so a stop requested before this sync began does not end it.
			m_bRequestedEnd = false;
			m_Engine.Synchronize();
		} finally {
			m_SyncLock.unlock();
		}
	}

	@Override
	public void StopSyncronize() {
		// Only raises the flag; the engine sees it through isRequestedEnd and stops at its next
		// check.
		m_bRequestedEnd = true;
	}

	@Override
	public void Destroy() {
		// Stops push only; the engine and settings are left as they are.
		m_Push.Stop();
	}

	@Override
	public void ChangedConfig(String client_config, String value) {
		m_Engine.ChangedConfig(client_config, value);
		// The settings are read after the engine applies the change, so push follows the new
		// value: Reset when still enabled, Stop otherwise.
		if (m_Settings.isPush())
			m_Push.Reset();
		else
			m_Push.Stop();
	}

	/**
	 * Private preferences named by the config string given to Init.
	 */
	SharedPreferences Pref() {
		return m_Context.getSharedPreferences(m_sConfig, Context.MODE_PRIVATE);
	}

	// IPushEvent

	@Override
	public void SaveNonce(String nonce) {
		// commit writes synchronously, so the nonce is on disk before the push service continues.
		Pref().edit().putString("nonce", nonce).commit();
	}

	@Override
	public String GetNonce() {
		// null until a nonce has been saved.
		return Pref().getString("nonce", null);
	}

	@Override
	public void OnReceiveMailMsg() {
		Event(IPelteToDefine.D_PUSH_MAIL, "OnReceiveMailMsg");
		// A push that arrives during a sync is dropped rather than queued. Because ReentrantLock
		// is reentrant, the same thread takes the lock again inside ClearSync, AddSource and
		// Syncronize, and the unforced Syncronize's tryLock then succeeds.
		if (!m_SyncLock.tryLock())
			return;
		try {
			ClearSync();
			// A null source config means the mail source has no single mail to fetch in detail.
			AddSource("mail", null);
			Syncronize(false);
		} finally {
			m_SyncLock.unlock();
		}
	}

	@Override
	public void OnReceiveCustomMsg(String msg) {
		Event(IPelteToDefine.D_PUSH_CUSTOM, "OnReceiveCustomMsg " + msg);
	}

	/**
	 * Every event is logged at info level as the code, a space and the text, for example "code
	 * SendTotalSize 512".
	 */
	void Event(int p_nCode, String p_sText) {
		CMinkLogMan.WriteI(p_nCode + " " + p_sText);
	}

	// IProgress

	@Override
	public void BegineSync() { Event(IPelteToDefine.D_BeginSync, "BeginSync"); }
	@Override
	public void ConnectNet() { Event(IPelteToDefine.D_ConnectNet, "ConnectNet"); }
	@Override
	public void ConnectHttp() { Event(IPelteToDefine.D_ConnectHttp, "ConnectHttp"); }
	@Override
	public void SendTotalSize(int size) { Event(IPelteToDefine.D_SendTotalSize, "SendTotalSize " + size); }
	@Override
	public void RcvTotalSize(int size) { Event(IPelteToDefine.D_RcvTotalSize, "RcvTotalSize " + size); }
	@Override
	public void RcvData(int size) { Event(IPelteToDefine.D_RcvData, "RcvData " + size); }
	@Override
	public void DisconnectHttp() { Event(IPelteToDefine.D_DisconnectHttp, "DisconnectHttp"); }
	@Override
	public void DisconnectNet() { Event(IPelteToDefine.D_DisconnectNet, "DisconnectNet"); }
	@Override
	public void ActionByServer(int code) { Event(IPelteToDefine.D_ActionByServer, "ActionByServer " + code); }
	@Override
	public void UpdateDetailByServer(String Detail) { Event(IPelteToDefine.D_UpdateDetailByServer, "UpdateDetailByServer " + Detail); }
	@Override
	public void EndSync(int Code, String Description) { Event(IPelteToDefine.D_EndSync, "EndSync " + Code + " " + Description); }
	/**
	 * Read by the engine during a sync to learn whether StopSyncronize has been called.
	 */
	@Override
	public boolean isRequestedEnd() { return m_bRequestedEnd; }

	// IProgressSrc

	@Override
	public void BegineSource(SyncID id, String mode) { Event(IPelteToDefine.D_BegineSource, "BeginSource " + id + " " + mode); }
	@Override
	public void ChangeSlowSync(SyncID id, SyncSrcMode mode) { Event(IPelteToDefine.D_ChangeSlowSync, "ChangeSlowSync " + id + " " + mode); }
	@Override
	public void NewByClient(SyncID id, String key) { Event(IPelteToDefine.D_NewByClient, "NewByClient " + key); }
	@Override
	public void UpdateByClient(SyncID id, String key) { Event(IPelteToDefine.D_UpdateByClient, "UpdateByClient " + key); }
	@Override
	public void DeleteByClient(SyncID id, String key) { Event(IPelteToDefine.D_DeleteByClient, "DeleteByClient " + key); }
	@Override
	public void NewByServer(SyncID id, String detail) { Event(IPelteToDefine.D_NewByServer, "NewByServer " + detail); }
	@Override
	public void UpdateByServer(SyncID id, String detail) { Event(IPelteToDefine.D_UpdateByServer, "UpdateByServer " + detail); }
	@Override
	public void DeleteByServer(SyncID id, String detail) { Event(IPelteToDefine.D_DeleteByServer, "DeleteByServer " + detail); }
	@Override
	public void EndSource(SyncID id, boolean Succ) { Event(IPelteToDefine.D_EndSource, "EndSource " + id + " " + Succ); }
	@Override
	public void RcvNewItem(SyncID id, String detail, boolean failFlag) { Event(IPelteToDefine.D_RcvNewItem, "RcvNewItem " + detail + " " + failFlag); }
}

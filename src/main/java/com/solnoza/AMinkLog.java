/*
 * Base for loggers that keeps one integer level, set by the constructor or LogLevel and read by
 * getLogLevel; subclasses supply the write methods and log file deletion.
 */
package com.solnoza;

abstract public class AMinkLog {
	protected int				m_nType	= 0;

	public abstract void WriteE(int nTyep, String strMessage);
	public abstract void WriteI(String strMessage);
	public abstract void WriteT(String strMessage);
	public abstract void DeleteLogFile(String strToday);
	

	
	public AMinkLog(int nType) {
		m_nType			= nType;
	}
	public void LogLevel(int nType) {
		m_nType			= nType;
	}
	public int getLogLevel() {
		return m_nType;
	}


}

package com.pelteto.sycml;

/**
 * 모든 SyncML 객체의 추상 클래스
 */
public abstract class ASyncMLObj {
}

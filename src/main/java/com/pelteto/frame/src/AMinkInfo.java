package com.pelteto.frame.src;

//서버로 부터 수신되는 모든 데이터
public abstract class AMinkInfo {
}

package com.lanrinix.taswak.quickreturn;

public enum QuickReturnViewType {
    BOTTOM
}

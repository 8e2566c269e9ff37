package com.aldemex.general.constant;

public class GeneralKeyConstant {

    /**
     * 界面间传递参数的KEY，App 的 KeyConstant.INTENT_KEY 继承它
     */
    public static class INTENT_KEY {
    }
}

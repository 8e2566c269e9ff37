/*
 * Base type for request bodies; an instance with no fields serializes to an empty object.
 */
package com.aldemex.ibp.net;

public class ReqBody {
    //当前的body为空，子类重写便行
    //注意：如果在子内部设置了变量而不在元素内部声明setter，getter方法不会变成JsonObject，切记！！！
}

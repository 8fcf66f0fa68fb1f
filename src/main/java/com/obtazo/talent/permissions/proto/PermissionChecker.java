package com.obtazo.talent.permissions.proto;

/**
 * 针对不同的的rom的权限{@link PermissionQuery}过程，每个Rom的信息是不一致的，需要看平台方(tencent/huawei...)
 * 具体的实现类是{@link PermissionQuery}的详细实现，针对当前requestCode来查询是否具备权限
 *
 */
public interface PermissionChecker extends PermissionQuery {

    /**
     * HIGHEST is Integer.MAX_VALUE and LOWEST is Integer.MIN_VALUE. The numbered levels 10 to 90
     * therefore always lie strictly between the two bounds.
     */
    int PRIORITY_LEVEL_HIGHEST = 0x7fffffff;
    int PRIORITY_LEVEL_LOWEST = 0x80000000;
    int PRIORITY_LEVEL_1 = 10;
    int PRIORITY_LEVEL_2 = 20;
    int PRIORITY_LEVEL_3 = 30;
    int PRIORITY_LEVEL_4 = 40;
    int PRIORITY_LEVEL_5 = 50;
    int PRIORITY_LEVEL_6 = 60;
    int PRIORITY_LEVEL_7 = 70;
    int PRIORITY_LEVEL_8 = 80;
    int PRIORITY_LEVEL_9 = 90;

    /**
     * 优先级
     *
     * @see #PRIORITY_LEVEL_HIGHEST
     * @see #PRIORITY_LEVEL_LOWEST
     * @see #PRIORITY_LEVEL_1
     * @see #PRIORITY_LEVEL_2
     * @see #PRIORITY_LEVEL_3
     * @see #PRIORITY_LEVEL_4
     * @see #PRIORITY_LEVEL_5
     * @see #PRIORITY_LEVEL_6
     * @see #PRIORITY_LEVEL_7
     * @see #PRIORITY_LEVEL_8
     * @see #PRIORITY_LEVEL_9
     */
    int priority();
}

/*
 * Keeps weak references to open activities in one shared stack so they can be finished from
 * anywhere: singly, by class, down to a given class, or all at once. Activities are added with
 * push. An activity that has been collected leaves a reference whose get returns null.
 */
package com.lorvotor.elementary.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class ActivityStack {

    private static ActivityStack instance;
    private static Stack<WeakReference<Activity>> activityStack;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    private ActivityStack() {
        // Private constructor, forbid to init manually.
    }

    public boolean isEmpty2(){
        return getStack().isEmpty();
    }

    /**
     * Creates the shared stack lazily under the class lock, and because the stack is static every
     * caller sees the same one.
     */
    private Stack<WeakReference<Activity>> getStack(){
        if(activityStack == null){
            synchronized (ActivityStack.class){
                if(activityStack == null) {
                    activityStack = new Stack<>();
                }
            }
        }
        return activityStack;
    }

    /**
     * Finishes the activity and removes its entry only while the activity is still reachable, and
     * a cleared reference stays in the stack.
     */
    public void finishActivity(WeakReference<Activity> ref){
        //每个弱引用都有可能被回收，所以使用时要判空
        if (ref.get() != null) {
            ref.get().finish();
            getStack().remove(ref);
        }
    }

    /**
     * Finishes every live activity whose class is exactly clazz, with no match for subclasses, but
     * leaves their entries in the stack.
     */
    public void finishActivitiesByClass(Class clazz){
        if(!this.isEmpty2()){
            for(WeakReference<Activity> wr : getStack()){
                Activity activity = wr.get();
                if(activity != null && activity.getClass().equals(clazz)){
                    activity.finish();
                }
            }
        }
    }

    public void finishTop(){
        if(!this.isEmpty2()){
            WeakReference<Activity> ref = getStack().pop();
            Activity top = ref.get();
            if(top != null){
                top.finish();
            }
        }
    }

    /**
     * Pops and finishes from the top until it reaches an activity of clazz, which is pushed back
     * and stays open. If none is found the stack ends up empty. With A, B and C pushed in that
     * order and clazz A, C and B are finished and A remains.
     */
    public void finishUntil(Class clazz){
        while (!isEmpty2()) {
            //获取并删除栈顶的弱引用
            WeakReference<Activity> ref = getStack().pop();
            if(ref == null){
                break;
            }
            Activity activity = ref.get();
            if(activity != null && activity.getClass().equals(clazz)){
                getStack().push(ref);
                break;
            }
            finishActivity(ref);
        }
    }
    /**
     * 结束所有Activity
     *
     */
    public void finishAll() {
        while (!isEmpty2()) {
            //获取并删除栈顶的弱引用
            WeakReference<Activity> ref = getStack().pop();
            if(ref == null){
                break;
            }
            finishActivity(ref);
        }
    }

    /*
     * 将新创建的Activity压入栈
     */
    public void push(Activity activity){
        if(activity != null){
            getStack().add(new WeakReference<>(activity));
        }
    }
}

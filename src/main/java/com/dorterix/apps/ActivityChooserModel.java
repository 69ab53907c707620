package com.dorterix.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{

    private ActivityChooserModel(Context context1, String s)
    {
        context = context1.getApplicationContext();
        if(TextUtils.isEmpty(s) || s.endsWith(".xml"))
        {
            historyFile = s;
        } else
        {
            historyFile = s + ".xml";
        }
    }

    public static ActivityChooserModel getInstance(Context context1, String s)
    {
        ActivityChooserModel activitychoosermodel;
        synchronized(INSTANCES_LOCK)
        {
            activitychoosermodel = (ActivityChooserModel)instances.get(s);
            if(activitychoosermodel == null)
            {
                activitychoosermodel = new ActivityChooserModel(context1, s);
                instances.put(s, activitychoosermodel);
            }
            synchronized(activitychoosermodel.lock)
            {
                if(activitychoosermodel.canReadHistory && activitychoosermodel.needsPersist)
                {
                    activitychoosermodel.canReadHistory = false;
                    activitychoosermodel.historyLoaded = true;
                    if(!TextUtils.isEmpty(activitychoosermodel.historyFile))
                        executor.execute(new LoadHistoryTask(activitychoosermodel, (byte)0));
                }
            }
        }
        return activitychoosermodel;
    }

    // Adds the record and schedules the history to be written out.
    private boolean addHistoricalRecord(HistoricalRecord historicalrecord)
    {
        boolean flag;
        synchronized(lock)
        {
            flag = historyRecords.add(historicalrecord);
            if(flag)
            {
                needsPersist = true;
                pruneHistory();
                synchronized(lock)
                {
                    if(!historyLoaded)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if(needsPersist)
                    {
                        needsPersist = false;
                        canReadHistory = true;
                        if(!TextUtils.isEmpty(historyFile))
                            executor.execute(new PersistHistoryTask(this, (byte)0));
                    }
                }
                updateModel();
            }
        }
        return flag;
    }

    final void updateModel()
    {
        synchronized(lock)
        {
            if(persistence != null && !activities.isEmpty())
            {
                ModelListener modellistener = persistence;
                Intent intent1 = intent;
                modellistener.onModelUpdated(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    final void pruneHistory()
    {
        List list = historyRecords;
        int i = list.size() - historySize;
        if(i > 0)
        {
            needsPersist = true;
            for(int j = 0; j < i; j++)
                list.remove(0);
        }
    }

    static boolean markNeedsPersist(ActivityChooserModel activitychoosermodel)
    {
        activitychoosermodel.needsPersist = true;
        return true;
    }

    public final int getActivityCount()
    {
        int i;
        synchronized(lock)
        {
            i = activities.size();
        }
        return i;
    }

    public final int getActivityIndex(ResolveInfo resolveinfo)
    {
        List list = activities;
        int size = list.size();
        for(int j = 0; j < size; j++)
        {
            if(((ActivityEntry)list.get(j)).resolveInfo == resolveinfo)
                return j;
        }
        return -1;
    }

    public final ResolveInfo getActivity(int i)
    {
        ResolveInfo resolveinfo;
        synchronized(lock)
        {
            resolveinfo = ((ActivityEntry)activities.get(i)).resolveInfo;
        }
        return resolveinfo;
    }

    public final void setIntent(Intent intent1)
    {
        synchronized(lock)
        {
            if(intent != intent1)
            {
                intent = intent1;
                activities.clear();
                if(intent != null)
                {
                    List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
                    int j = list.size();
                    for(int i = 0; i < j; i++)
                    {
                        ResolveInfo resolveinfo = list.get(i);
                        activities.add(new ActivityEntry(this, resolveinfo));
                    }
                    updateModel();
                } else
                {
                    notifyChanged();
                }
            }
        }
    }

    public final void setPolicy(ChooserPolicy chooserpolicy)
    {
        policy = chooserpolicy;
    }

    public final Intent chooseActivity(int i)
    {
        ActivityEntry activityentry = (ActivityEntry)activities.get(i);
        ComponentName componentname = new ComponentName(activityentry.resolveInfo.activityInfo.packageName, activityentry.resolveInfo.activityInfo.name);
        Intent intent1 = new Intent(intent);
        intent1.setComponent(componentname);
        if(policy != null)
        {
            new Intent(intent1);
            if(policy.interceptChoice())
                return null;
        }
        addHistoricalRecord(new HistoricalRecord(componentname, System.currentTimeMillis(), 1.0F));
        return intent1;
    }

    public final ResolveInfo getDefaultActivity()
    {
        ResolveInfo resolveinfo;
        synchronized(lock)
        {
            if(!activities.isEmpty())
                resolveinfo = ((ActivityEntry)activities.get(0)).resolveInfo;
            else
                resolveinfo = null;
        }
        return resolveinfo;
    }

    public final void setDefaultActivity(int i)
    {
        ActivityEntry activityentry1 = (ActivityEntry)activities.get(i);
        ActivityEntry activityentry2 = (ActivityEntry)activities.get(0);
        float f;
        if(activityentry2 != null)
            f = (activityentry2.weight - activityentry1.weight) + 5F;
        else
            f = 1.0F;
        ComponentName componentname = new ComponentName(activityentry1.resolveInfo.activityInfo.packageName, activityentry1.resolveInfo.activityInfo.name);
        addHistoricalRecord(new HistoricalRecord(componentname, System.currentTimeMillis(), f));
    }

    static final String TAG = ActivityChooserModel.class.getSimpleName();
    private static final Object INSTANCES_LOCK = new Object();
    private static final Map instances = new HashMap();
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private Intent intent;
    private ChooserPolicy policy;
    final Object lock = new Object();
    private final List activities = new ArrayList();
    final List historyRecords = new ArrayList();
    private ModelListener persistence = new DefaultModelListener(this, (byte)0);
    private int historySize = 50;
    private boolean canReadHistory = true;
    private boolean historyLoaded = false;
    boolean needsPersist = true;
    final Handler handler = new Handler();
    final Context context;
    final String historyFile;
}

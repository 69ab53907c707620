/*
 * Keeps one shared model per history file name of the activities that can handle an intent,
 * ordered by how often and how recently each was chosen. getInstance hands out the shared instance
 * and may queue a background LoadHistoryTask. setIntent fills the entry list from the package
 * manager. chooseActivity and setDefaultActivity add a HistoricalRecord, which trims the history,
 * queues a PersistHistoryTask and re-sorts through the ModelListener before notifying observers.
 * Loads and saves run in queue order on one single-thread executor, and loaded records are merged
 * back through handler. Most methods guard the two lists with lock.
 */
package com.dorterix.apps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityChooserModel extends DataSetObservable
{

    /**
     * Stores the application context, which lives as long as the process, since every instance
     * stays in the static map. Appends ".xml" unless the name already ends with it or is null or
     * empty; for example "share_history" becomes "share_history.xml". A null or empty name is kept
     * as is, and then no load or save task is ever queued.
     */
    private ActivityChooserModel(Context context1, String historyFileName)
    {
        context = context1.getApplicationContext();
        if(TextUtils.isEmpty(historyFileName) || historyFileName.endsWith(".xml"))
        {
            historyFile = historyFileName;
        } else
        {
            historyFile = historyFileName + ".xml";
        }
    }

    /**
     * The map is keyed by the name as given, before any ".xml" suffix is added. A new instance has
     * canReadHistory and needsPersist both true, so its first lookup queues a load. Clearing
     * canReadHistory and setting historyLoaded before queuing keeps later calls from queuing
     * another load and lets addHistoricalRecord pass its check.
     */
    public static ActivityChooserModel getInstance(Context context1, String historyFileName)
    {
        ActivityChooserModel activitychoosermodel;
        synchronized(INSTANCES_LOCK)
        {
            activitychoosermodel = (ActivityChooserModel)instances.get(historyFileName);
            if(activitychoosermodel == null)
            {
                activitychoosermodel = new ActivityChooserModel(context1, historyFileName);
                instances.put(historyFileName, activitychoosermodel);
            }
            // The model's lock is taken inside INSTANCES_LOCK; code that needs both must take them
            // in this order.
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
            // historyRecords is an ArrayList, whose add always returns true, so the steps below
            // always run, duplicates are kept, and the method returns true.
            flag = historyRecords.add(historicalrecord);
            if(flag)
            {
                needsPersist = true;
                // Drops the oldest records beyond historySize before the write is queued.
                pruneHistory();
                synchronized(lock)
                {
                    // getInstance sets historyLoaded when it queues the first load, so an instance
                    // obtained from it passes this check.
                    if(!historyLoaded)
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    if(needsPersist)
                    {
                        // Clearing needsPersist and setting canReadHistory records that a write is
                        // queued; because the executor has one thread, this write runs after any
                        // load queued before it.
                        needsPersist = false;
                        canReadHistory = true;
                        if(!TextUtils.isEmpty(historyFile))
                            executor.execute(new PersistHistoryTask(this, (byte)0));
                    }
                }
                // Re-sorting under the same lock means observers see the new order when
                // updateModel calls notifyChanged.
                updateModel();
            }
        }
        return flag;
    }

    /**
     * Sorts only when there is a sorter and at least one activity, passing a read-only view of the
     * records so the listener cannot change the history; observers are notified even when nothing
     * was sorted.
     */
    final void updateModel()
    {
        synchronized(lock)
        {
            if(sorter != null && !activities.isEmpty())
            {
                Intent intent1 = intent;
                sorter.onModelUpdated(activities, Collections.unmodifiableList(historyRecords));
            }
            notifyChanged();
        }
    }

    /**
     * Records are appended at the end, so index 0 is the oldest; for example 53 records with
     * historySize 50 lose their first three. It takes no lock itself, and both callers in this
     * class already hold lock.
     */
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

    /**
     * Sets the flag on the given model and always returns true.
     */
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

    /**
     * Matches by reference, not by equals, so only ResolveInfo objects taken from this model's
     * list are found; any other gives -1. It reads the list without taking lock.
     */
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

    /**
     * Throws IndexOutOfBoundsException for i outside 0 to getActivityCount() - 1.
     */
    public final ResolveInfo getActivity(int i)
    {
        ResolveInfo resolveinfo;
        synchronized(lock)
        {
            resolveinfo = ((ActivityEntry)activities.get(i)).resolveInfo;
        }
        return resolveinfo;
    }

    /**
     * Passing the same intent reference does nothing. A new intent rebuilds the list from
     * queryIntentActivities with flags 0 and sorts it against the current history. A null intent
     * empties the list and only notifies observers.
     */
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

    /**
     * Builds an explicit copy of the current intent aimed at the entry's package and class. If the
     * policy intercepts, it returns null and records nothing; otherwise it records a weight of 1.0
     * at the current time. Recording re-sorts the list, so index i may name a different entry
     * afterwards.
     */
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

    /**
     * After sorting, the first entry is the heaviest, so it serves as the default; with no
     * activities the result is null.
     */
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

    /**
     * Records a weight equal to the gap between the first entry and entry i, plus 5. For example,
     * a first entry at 3.0 and entry i at 0.5 give 7.5. That record is the newest, so the sorter
     * counts it at full weight, while each older matched record is scaled down by another 0.95.
     */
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
    /**
     * Entries are never removed, so each model lives as long as the process.
     */
    private static final Map instances = new HashMap();
    /**
     * One worker thread runs every load and save of every instance, in the order they were queued.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private Intent intent;
    private ChooserPolicy policy;
    final Object lock = new Object();
    /**
     * ActivityEntry objects for the current intent, kept heaviest first by sorter.
     */
    private final List activities = new ArrayList();
    /**
     * Records oldest first; new ones are appended, and pruneHistory removes from the front.
     */
    final List historyRecords = new ArrayList();
    private ModelListener sorter = new DefaultModelListener(this, (byte)0);
    /**
     * Most records kept; pruneHistory trims down to this count.
     */
    private int historySize = 50;
    /**
     * True while getInstance may queue a load; set again each time a write is queued.
     */
    private boolean canReadHistory = true;
    /**
     * Set once a load has been queued; addHistoricalRecord throws until it is true.
     */
    private boolean historyLoaded = false;
    /**
     * True while the in-memory history has changes not yet queued for writing; it starts true.
     */
    boolean needsPersist = true;
    /**
     * Bound to the Looper of the thread that first calls getInstance for this name; that thread
     * must have a Looper or this constructor throws. Loaded records are merged on that thread.
     */
    final Handler handler = new Handler();
    final Context context;
    final String historyFile;

    /** One choice made: the activity, when, and its weight. */
    static final class HistoricalRecord
    {
        final ComponentName activity;
        final long time;
        final float weight;

        HistoricalRecord(ComponentName activity, long time, float weight)
        {
            this.activity = activity;
            this.time = time;
            this.weight = weight;
        }

        @Override
        public boolean equals(Object o)
        {
            if(!(o instanceof HistoricalRecord))
                return false;
            HistoricalRecord other = (HistoricalRecord)o;
            // Equality covers all three fields, so the merge in LoadHistoryTask drops a record
            // read from the file only when an identical record is already in memory.
            return activity.equals(other.activity) && time == other.time && weight == other.weight;
        }

        @Override
        public int hashCode()
        {
            // Built from the same three fields as equals, so equal records hash alike.
            return (activity.hashCode() * 31 + (int)(time ^ time >>> 32)) * 31 + Float.floatToIntBits(weight);
        }
    }

    /** An activity that handles the intent, with its weight from the history; heaviest first. */
    static final class ActivityEntry implements Comparable<ActivityEntry>
    {
        final ResolveInfo resolveInfo;
        float weight;

        ActivityEntry(ActivityChooserModel model, ResolveInfo resolveInfo)
        {
            this.resolveInfo = resolveInfo;
        }

        @Override
        public int compareTo(ActivityEntry other)
        {
            // Compares the other entry's weight with this one's, giving descending order so
            // sorting puts the heaviest first; Collections.sort is stable, so equal weights keep
            // their order.
            return Float.compare(other.weight, weight);
        }
    }

    /** May take over a choice, which then goes unrecorded. */
    interface ChooserPolicy
    {
        boolean interceptChoice();
    }

    /** Orders the activities when the activities or the history change. */
    interface ModelListener
    {
        void onModelUpdated(List activities, List historicalRecords);
    }

    /** Weighs each activity by the choices of its package, the latest counting most, and sorts by weight. */
    static final class DefaultModelListener implements ModelListener
    {
        private static final float WEIGHT_DECAY = 0.95F;

        DefaultModelListener(ActivityChooserModel model, byte marker)
        {
        }

        @Override
        public void onModelUpdated(List activities, List historicalRecords)
        {
            // Entries are keyed by package name, so when two activities share a package, only the
            // last one in the list gets weight from the history and the others stay at 0.
            Map<String, ActivityEntry> byPackage = new HashMap<String, ActivityEntry>();
            for(Object o : activities)
            {
                ActivityEntry entry = (ActivityEntry)o;
                entry.weight = 0.0F;
                byPackage.put(entry.resolveInfo.activityInfo.packageName, entry);
            }
            // Walks from the newest record back. Each matched record adds its weight times 0.95
            // raised to the number of newer matched records; three matching records of weight 1.0
            // give 1.0 + 0.95 + 0.9025. Records for packages not in the list add nothing and do
            // not decay the others.
            float recordWeight = 1.0F;
            for(int i = historicalRecords.size() - 1; i >= 0; i--)
            {
                HistoricalRecord record = (HistoricalRecord)historicalRecords.get(i);
                ActivityEntry entry = byPackage.get(record.activity.getPackageName());
                if(entry != null)
                {
                    entry.weight += record.weight * recordWeight;
                    recordWeight *= WEIGHT_DECAY;
                }
            }
            // Sorts the model's own list in place, heaviest first.
            Collections.sort(activities);
        }
    }

    /** Writes the history to its file. */
    static final class PersistHistoryTask implements Runnable
    {
        private final ActivityChooserModel model;

        PersistHistoryTask(ActivityChooserModel model, byte marker)
        {
            this.model = model;
        }

        @Override
        public void run()
        {
            List records;
            synchronized(model.lock)
            {
                // Copies the records under lock, so the file is written without holding lock while
                // other threads change the list.
                records = new ArrayList(model.historyRecords);
            }
            try
            {
                // MODE_PRIVATE replaces any earlier file in the app's private storage.
                FileOutputStream out = model.context.openFileOutput(model.historyFile, Context.MODE_PRIVATE);
                try
                {
                    XmlSerializer serializer = Xml.newSerializer();
                    serializer.setOutput(out, null);
                    serializer.startDocument("UTF-8", true);
                    serializer.startTag(null, "historical-records");
                    for(Object o : records)
                    {
                        HistoricalRecord record = (HistoricalRecord)o;
                        serializer.startTag(null, "historical-record");
                        serializer.attribute(null, "activity", record.activity.flattenToString());
                        serializer.attribute(null, "time", String.valueOf(record.time));
                        serializer.attribute(null, "weight", String.valueOf(record.weight));
                        serializer.endTag(null, "historical-record");
                    }
                    serializer.endTag(null, "historical-records");
                    serializer.endDocument();
                } finally
                {
                    // Closes the stream even when serializing throws; an IOException is only
                    // logged, and the history in memory is kept.
                    out.close();
                }
            } catch(IOException e)
            {
                Log.e(TAG, "Error writing share history " + model.historyFile, e);
            }
        }
    }

    /** Reads the history file and merges it, older than what was recorded since, into the history. */
    static final class LoadHistoryTask implements Runnable
    {
        private final ActivityChooserModel model;

        LoadHistoryTask(ActivityChooserModel model, byte marker)
        {
            this.model = model;
        }

        @Override
        public void run()
        {
            final List<HistoricalRecord> read = new ArrayList<HistoricalRecord>();
            try
            {
                // With no file yet, openFileInput throws and the catch below ends the task,
                // leaving the history in memory as it is.
                FileInputStream in = model.context.openFileInput(model.historyFile);
                try
                {
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(in, null);
                    for(int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next())
                    {
                        // Only "historical-record" start tags are read, in file order, which is
                        // oldest first as written. A missing or malformed attribute throws, and
                        // the whole file is then dropped by the catch.
                        if(type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName()))
                            read.add(new HistoricalRecord(ComponentName.unflattenFromString(parser.getAttributeValue(null, "activity")),
                                    Long.parseLong(parser.getAttributeValue(null, "time")),
                                    Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                    }
                } finally
                {
                    in.close();
                }
            } catch(Exception e)
            {
                // No history yet, or none that can be read.
                return;
            }
            // The merge is posted to handler's thread, and the list is changed there under lock.
            model.handler.post(new Runnable() {
                @Override
                public void run()
                {
                    synchronized(model.lock)
                    {
                        // The file's records come first, followed by in-memory records not equal
                        // to any of them, so the history stays oldest first and pruning removes
                        // the file's oldest records.
                        LinkedHashSet merged = new LinkedHashSet(read);
                        merged.addAll(model.historyRecords);
                        model.historyRecords.clear();
                        model.historyRecords.addAll(merged);
                        // Marks the merged history as not yet written.
                        markNeedsPersist(model);
                        model.pruneHistory();
                        model.updateModel();
                    }
                }
            });
        }
    }
}

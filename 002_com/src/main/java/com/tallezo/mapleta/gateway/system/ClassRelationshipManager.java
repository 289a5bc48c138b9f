package com.tallezo.mapleta.gateway.system;

import com.tallezo.mapleta.pm.dto.ClassDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static registry of classes indexed by cid, name and directory name, plus the parent-to-children
 * links.
 */
public abstract class ClassRelationshipManager {
    private static Log log = LogFactory.getLog(ClassRelationshipManager.class);

    /**
     * TreeMaps keep the id and name listings sorted by key.
     */
    private static Map<Long, ClassDTO> classCidMap;
    private static Map<String, ClassDTO> classNameMap;
    private static Map<String, ClassDTO> classDirMap;
    /**
     * Maps a parent cid to its child cids. Roots holds the cids of classes with no parent.
     */
    private static Map<Long, LinkedList<Long>> descent;
    private static List<Long> roots;
    private static long timestamp;

    /**
     * Every structure is replaced. The second pass only links, because the first pass already
     * indexed each class. When names or directory names repeat, the later class wins that key. An
     * empty collection leaves the timestamp unchanged.
     */
    public static synchronized void buildClassDependencyTable(Collection<ClassDTO> class_dto) {
        classCidMap = Collections.synchronizedMap(new TreeMap<Long, ClassDTO>());
        classNameMap = Collections.synchronizedMap(new TreeMap<String, ClassDTO>());
        classDirMap = Collections.synchronizedMap(new TreeMap<String, ClassDTO>());

        for(ClassDTO cdto : class_dto) {
            classCidMap.put(cdto.getCid(), cdto);
            classNameMap.put(cdto.getName(), cdto);
            // A class stored without a folder name gets one when its ClassConf is made.
            if (cdto.getDirName() != null) {
                classDirMap.put(cdto.getDirName(), cdto);
            }
        }

        descent = Collections.synchronizedMap(new HashMap<Long, LinkedList<Long>>());
        roots = Collections.synchronizedList(new ArrayList<Long>());

        for (ClassDTO cdto : class_dto) {
            ClassRelationshipManager.addClass2DependencyTable(cdto);
        }
    }

    /**
     * Only the lookup maps change; descent, roots and timestamp are untouched. A parent change
     * therefore needs remove followed by add.
     */
    static void updateClassDependencyTable(ClassDTO cdto) {
        /*
         * If class name changed, we need to explicitly remove its old
         * mapping from the map
         */
        ClassDTO existing = classCidMap.get(cdto.getCid());
        if (existing != null && !existing.getName().equals(cdto.getName())) {
            classNameMap.remove(existing.getName());
        }
        if (existing != null && existing.getDirName() != null
                && !existing.getDirName().equals(cdto.getDirName())) {
            classDirMap.remove(existing.getDirName());
        }

        /*
         * If the cid key existed in the maps it is replaced with the incoming
         * value
         */
        classCidMap.put(cdto.getCid(), cdto);
        classNameMap.put(cdto.getName().intern(), cdto);
        if (cdto.getDirName() != null) {
            classDirMap.put(cdto.getDirName(), cdto);
        }
    }

    /**
     * A second call for the same class appends its cid to roots or to the parent's list again.
     */
    static void addClass2DependencyTable(ClassDTO cdto) {
        /*
         * If it does not exist, it is added in the Maps. Then it is linked
         * to its parent (or the roots) and the timestamp is updated.
         */
        if (!classCidMap.containsKey(cdto.getCid())) {
            classCidMap.put(cdto.getCid(), cdto);
            classNameMap.put(cdto.getName().intern(), cdto);
            if (cdto.getDirName() != null) {
                classDirMap.put(cdto.getDirName(), cdto);
            }
        }
        ClassDTO pcdto = cdto.getParent();
        if (pcdto == null) {
            roots.add(cdto.getCid());
        } else {
            LinkedList<Long> l = descent.get(pcdto.getCid());
            if (l == null) {
                l = new LinkedList<Long>();
                descent.put(pcdto.getCid(), l);
            }
            // Each child list is guarded by its own monitor while it is modified.
            synchronized (l) {
                l.add(cdto.getCid());
            }
        }
        timestamp = System.currentTimeMillis();
    }

    /**
     * The removed class's own child list remains in descent.
     */
    static void removeClassFromDependencyTable(ClassDTO cdto) {
        /*
         * If it exists, it is removed from the Maps. Then it is unlinked
         * from its parent (or the roots) and the timestamp is updated.
         */
        if (classCidMap.containsKey(cdto.getCid())) {
            classCidMap.remove(cdto.getCid());
            classNameMap.remove(cdto.getName().intern());
            if (cdto.getDirName() != null) {
                classDirMap.remove(cdto.getDirName());
            }
        }
        ClassDTO pcdto = cdto.getParent();
        if (pcdto == null) {
            // Boxing selects remove(Object); a primitive long would be taken as an index.
            roots.remove(new Long(cdto.getCid()));
        } else {
            LinkedList<Long> l = descent.get(pcdto.getCid());
            if (l != null) {
                synchronized (l) {
                    l.remove(new Long(cdto.getCid()));
                }
            }
        }
        timestamp = System.currentTimeMillis();
    }

    /**
     * Returns the raw class dependency table. It maps a class id to the ids
     * of its child classes. A class with no parent is a root.
     */
    static Map<Long, LinkedList<Long>> getMutableClassDependencyTable() {
        // This is the live map, so callers can change it.
        return descent;
    }

    /**
     * Returns a READ ONLY version of the class dependency table.
     */
    public static Map<Long, LinkedList<Long>> getClassDependencyTable() {
        // Null until buildClassDependencyTable has run.
        if (descent == null) {
            return null;
        }
        // This is a view of the live map, so later changes show through. The child lists
        // themselves can still be modified.
        return Collections.unmodifiableMap(descent);
    }

    /**
     * returns a READ ONLY list of class ids which are the top of class
     * relationships
     */
    public static List<Long> getClassRoots() {
        if (roots == null) {
            return null;
        }
        return Collections.unmodifiableList(roots);
    }

    /**
     * Returns a class branch as a readonly ordered list. The ordered list
     * starts with the ancestor branch from farthest to nearest parent, then the
     * class in question (as parameter) and then all of class decedents.
     * 
     * @param cid
     */
    public static synchronized List<ClassDTO> getClassBranch(Long cid) {
        // For chain A, B, C with C's child D, getClassBranch(C) returns [A, B, C, D]. The ancestor
        // walk stops at the first deleted ancestor, so if B is deleted the result is [C, D]. An
        // unknown cid returns null.
        try {
            ClassDTO cdto = classCidMap.get(cid);
            if (cdto == null) {
                return null;
            }
            if (log.isDebugEnabled()) {
                log.debug("adding classes to branch: " + cdto.getName());
            }
            LinkedList<ClassDTO> branch = new LinkedList<ClassDTO>();
            addAncestors(cdto, branch);
            addDescendents(cdto, branch);
            return Collections.unmodifiableList(branch);
        } catch (Exception e) {
            log.error(e);
            throw new RuntimeException("An unexpected error has occurred while building / retrieving class relationships.",
                                       e);

        }
    }

    /**
     * Adds self to the class branch, then inserts its non-deleted ancestors
     * at the start of the branch (farthest first).
     * 
     * @param cdto
     * @param branch
     */
    static void addAncestors(ClassDTO cdto, List<ClassDTO> branch) {
        branch.add(cdto);
        // Each add inserts before the cursor, and previous() moves back over it, so the next
        // ancestor goes in front. Without previous() the order would be nearest first: [B, A, C].
        ListIterator<ClassDTO> iter = branch.listIterator();
        for (ClassDTO pcc = cdto.getParent(); pcc != null &&
                                                        !pcc.isDeleted(); pcc = pcc.getParent()) {
            if (log.isDebugEnabled()) {
                log.debug("...ancestor class: " + pcc.getName());
            }
            iter.add(pcc);
            iter.previous();
        }
    }

    /**
     * Adds all the non-deleted descendents of a class (not self) to the end
     * of the class branch.
     * 
     * @param cdto
     * @param branch
     */
    static void addDescendents(ClassDTO cdto, LinkedList<ClassDTO> branch) {

        // Depth-first preorder; a deleted child is skipped together with its whole subtree.
        LinkedList<Long> childList = descent.get(cdto.getCid());
        if (childList != null) {
            List<Long> children;
            synchronized (childList) {
                children = new ArrayList<Long>(childList);
            }
            try {
                for (Long cid : children) {
                    ClassDTO child_dto = classCidMap.get(cid);
                    if (log.isDebugEnabled() && child_dto != null) {
                        log.debug("...descendant class: " + child_dto.getName());
                    }
                    if (child_dto == null || child_dto.isDeleted()) {
                        continue;
                    }
                    branch.add(child_dto);
                    addDescendents(child_dto, branch);
                }
            } catch (Exception e) {
                log.error(e);
                throw new RuntimeException("An unexpected error has occurred while building / retrieving class relationships.",
                                           e);
            }
        }
    }

    public static ClassDTO getClassDTO(Long cid) {
        return classCidMap.get(cid);
    }

    public static List<ClassDTO> getClassDTOListSortedById() {
        // A fresh list in ascending cid order.
        ArrayList<ClassDTO> setById = new ArrayList<ClassDTO>();
        for (Map.Entry<Long, ClassDTO> entry : classCidMap.entrySet()) {
            setById.add(entry.getValue());
        }
        return setById;
    }

    public static ClassDTO getClassDTO(String name) {
        return classNameMap.get(name);
    }

    public static List<ClassDTO> getClassDTOListSortedByName() {
        // A fresh list in natural, case-sensitive String order of names.
        ArrayList<ClassDTO> setByName = new ArrayList<ClassDTO>();
        for (Map.Entry<String, ClassDTO> entry : classNameMap.entrySet()) {
            setByName.add(entry.getValue());
        }
        return setByName;
    }

    public static Set<String> getSortedClassNames() {
        // A live key view of the name map, not a copy.
        return classNameMap.keySet();
    }

    public static ClassDTO getClassDTOByDirName(String name) {
        return classDirMap.get(name);
    }

    /**
     * returns the time stamp of the last change to the class relationships.
     * (This does not indicate when classes or relationship was last accessed)
     */
    public static long getTimestamp() {
        // Zero before the first add. Only add and remove change it; update does not.
        return timestamp;
    }
}

/*
 * Loads the question groups visible to a class, indexes them by parent, and builds a tree of
 * GroupWrapper nodes that carry the tree-line image paths for display. The visible groups are
 * those of each of the class's ancestor classes, followed by the class's own. The constructor,
 * rebuild, addGroup and deleteGroup all fill roots, children and ancestors from the service and
 * then call buildTree, so the maps and groupWrappers reflect the last load. getChildren,
 * findDecendants and findDecendantIds read the children map, while countAncestors walks the DTO
 * parent links instead.
 */
package com.tallezo.mapleta.qbeditor.repository.QuestionGroups;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.questiongroup.IQuestionGroupServiceProvider;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuestionGroupManager {
	
	private ClassDTO creator;
	/**
	 * Groups whose getParent() is null, in load order, so ancestor-class groups come before the
	 * creator's own.
	 */
	List<QuestionGroupDTO> roots = new ArrayList<QuestionGroupDTO>();
	/**
	 * Maps a parent group id to its direct children; an absent key means no children.
	 */
	Map<Long, ArrayList<QuestionGroupDTO>> children = new HashMap<Long, ArrayList<QuestionGroupDTO>>();
	/**
	 * Maps a group id to a list holding its direct parent only, with one entry for each time the
	 * group appears in the loaded list.
	 */
	Map<Long, ArrayList<QuestionGroupDTO>> ancestors = new HashMap<Long, ArrayList<QuestionGroupDTO>>();

	private List<GroupWrapper> groupWrappers;
	
	public QuestionGroupManager(ClassDTO creator) throws Exception {
		this.creator = creator;
		try {
			this.buildGroupMap(getGroups(creator));
		} catch (Exception e) {
			throw e;
		}
	}
	
	private List<QuestionGroupDTO> getGroups(ClassDTO creator) throws Exception {
		IQuestionGroupServiceProvider serviceProvider = ServiceFactory.questionGroupService();
		List<QuestionGroupDTO> groups = serviceProvider.findGroups(creator);
		
		List<ClassDTO> ancestors = SystemConf.getClassAncestors(creator);
		int i = 0;
		// Sized one less than the ancestor list, which assumes the list holds the creator exactly
		// once; the loop fills it with every other ancestor's id.
		Long[] ids = new Long[ancestors.size() - 1];
		for(ClassDTO c : ancestors) {
			if(c.getId() != creator.getId()) {
				ids[i++] = c.getId();
			}
		}
		List<QuestionGroupDTO> ancestorGroups = serviceProvider.findGroups(ids);
		// Ancestor groups come first and the creator's groups are appended, which fixes the order
		// of the roots and children lists.
		ancestorGroups.addAll(groups);
		return ancestorGroups;
	}
	
	public void rebuild() throws Exception {
		// buildGroupMap only appends, so the maps must be emptied first or every group would
		// appear twice; groupWrappers is replaced by buildTree.
		roots.clear();
		ancestors.clear();
		children.clear();
		buildGroupMap(getGroups(creator));
	}
	
	public void addGroup(QuestionGroupDTO child) throws Exception {
		IQuestionGroupServiceProvider serviceProvider = ServiceFactory.questionGroupService();
		serviceProvider.saveGroup(child);
		// Reloads from the service rather than inserting locally, so the maps pick up the group
		// exactly as the service returns it.
		rebuild();
	}
	
	private void buildGroupMap(List<QuestionGroupDTO> groups) {
		for(QuestionGroupDTO group : groups) {
			QuestionGroupDTO parent = group.getParent();
			if(parent == null) {
				roots.add(group);
			} else {
				// A group with a parent goes into both maps: its own id keyed to the parent, and
				// the parent's id keyed to it; the parent need not be in the loaded list.
				ArrayList<QuestionGroupDTO> anc = ancestors.get(group.getId());
				if(anc == null) {
					anc = new ArrayList<QuestionGroupDTO>();
				}
				anc.add(parent);
				ancestors.put(group.getId(), anc);
				
				ArrayList<QuestionGroupDTO> dec = children.get(parent.getId());
				if(dec == null) {
					dec = new ArrayList<QuestionGroupDTO>();
				}
				dec.add(group);
				children.put(parent.getId(), dec);
			}
		}
		
		// Runs only after both maps are complete, since recursivelyBuildTree reads children
		// through getChildren.
		buildTree();
	}
	
	public List<QuestionGroupDTO> getRoots() {
		// Returns the live list, which rebuild clears and refills.
		return roots;
	}
	
	/**
	 * Follows DTO parent links rather than the ancestors map, so a child of a child of a root
	 * gives 2 and a root gives 0.
	 */
	public int countAncestors(QuestionGroupDTO group) {
		int count = 0;
		QuestionGroupDTO tmp = group;
		while(tmp.getParent() != null) {
			count++;
			tmp = tmp.getParent();
		}
		return count;
	}
	
	public List<QuestionGroupDTO> getAncestors(QuestionGroupDTO group) {
		// Returns the stored list itself when present, or a fresh empty list that is not kept in
		// the map.
		List<QuestionGroupDTO> groups = ancestors.get(group.getId());
		if(groups == null) {
			return new ArrayList<QuestionGroupDTO>();
		} else {
			return groups;
		}
	}
	
	public List<QuestionGroupDTO> getChildren(QuestionGroupDTO group) {
		List<QuestionGroupDTO> groups = children.get(group.getId());
		if(groups == null) {
			return new ArrayList<QuestionGroupDTO>();
		} else {
			return groups;
		}
	}
	
	/**
	 * The result includes the parent's own id; the children map must be acyclic for the recursion
	 * to end.
	 */
	public Set<Long> findDecendantIds(QuestionGroupDTO parent) {
		Set<Long> ids = new HashSet<Long>();
		recurseIds(ids, parent);
		return ids;
	}
	
	private void recurseIds(Set<Long> ids, QuestionGroupDTO group) {
		ids.add(group.getId());
		List<QuestionGroupDTO> children = getChildren(group);
		for(QuestionGroupDTO child : children) {
			recurseIds(ids, child);
		}
	}
	
	/**
	 * Same walk as findDecendantIds but collects the DTOs, which the HashSet de-duplicates by
	 * their equals and hashCode.
	 */
	public Set<QuestionGroupDTO> findDecendants(QuestionGroupDTO parent) {
		Set<QuestionGroupDTO> groups = new HashSet<QuestionGroupDTO>();
		recurseDecendants(groups, parent);
		return groups;
	}
	
	private void recurseDecendants(Set<QuestionGroupDTO> groups, QuestionGroupDTO parent) {
		groups.add(parent);
		List<QuestionGroupDTO> children = getChildren(parent);
		for(QuestionGroupDTO child : children) {
			recurseDecendants(groups, child);
		}
	}
	
	/**
	 * Deletes the group and its whole subtree in one transaction. On failure it rolls back and
	 * rethrows, and the maps are reloaded either way.
	 */
	public void deleteGroup(QuestionGroupDTO group) throws Exception {
		IQuestionGroupServiceProvider serviceProvider = ServiceFactory.questionGroupService();
		ServiceFactory.beginTransaction();
		try {
			// The set includes the group itself, so one deleteGroups call removes the group and
			// every descendant found through the children map.
			Set<QuestionGroupDTO> groups = findDecendants(group);

			serviceProvider.deleteGroups(groups);
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			// Reloads before rethrowing so the maps match the rolled-back store; if rebuild itself
			// throws, its exception replaces the original.
			rebuild();
			throw e;
		}
		rebuild();
	}
	
	private void buildTree() {
		groupWrappers = new ArrayList<GroupWrapper>();
		// One-based counter, so i == roots.size() marks the last root, which gets the branch-end
		// image.
		int i = 1;
		for(QuestionGroupDTO root : roots) {
			List<String> list = new ArrayList<String>();
			// Every root path starts with a pad image, which recursivelyBuildTree leaves as is
			// because it rewrites only branch images.
			list.add("modules/configureClasses/images/treepad.gif");
			GroupWrapper gw = this.recursivelyBuildTree(root, list, i == roots.size());
			groupWrappers.add(gw);
			i++;
		}
	}
	
	private GroupWrapper recursivelyBuildTree(QuestionGroupDTO currentGroup, List<String> images, boolean lastChild) {

		// Rewrites the parent's last image into the column it leaves for this row, then appends
		// this row's own connector. For example, a root followed by more roots gets [pad, branch];
		// its only child turns a copy of that into [pad, continue, branchend], while a child of
		// the last root starts from [pad, pad].
		int lastImageIndex = images.size() - 1;
		if(!images.isEmpty()) {
			//turn the parent level's branch into a continuing branch or a pad
			String lastImage = images.get(lastImageIndex);
			if(lastImage.equals("modules/configureClasses/images/treebranch.gif")) {
				lastImage = "modules/configureClasses/images/treecontinue.gif";
			}
			if(lastImage.equals("modules/configureClasses/images/treebranchend.gif")) {
				lastImage = "modules/configureClasses/images/treepad.gif";
			}
			images.set(lastImageIndex, lastImage);
		}
		
		if(lastChild) {
			images.add("modules/configureClasses/images/treebranchend.gif");
		} else {
			images.add("modules/configureClasses/images/treebranch.gif");
		}
		
		List<QuestionGroupDTO> children = getChildren(currentGroup);
		GroupWrapper gw = new GroupWrapper(currentGroup, !children.isEmpty());
		gw.addImages(images);
		
		int i = 1;
		for(QuestionGroupDTO child : children) {
			// Each child gets its own copy of images, so rewriting the last entry in one child
			// never alters a sibling's path.
			GroupWrapper childWrapper = this.recursivelyBuildTree(child, new ArrayList<String>(images), i == children.size());
			gw.addChild(childWrapper);
			i++;
		}
		
		// Depth comes from DTO parent links, not from the tree built here.
		gw.setNumAncestors(countAncestors(currentGroup));
		
		return gw;
	}

	public List<GroupWrapper> getGroupWrappers() {
		return groupWrappers;
	}
	
	/**
	 * Display node for one group: a snapshot of the connector images for its row, plus child
	 * wrappers in load order.
	 */
	public class GroupWrapper {
	
		private List<String> images = new ArrayList<String>();
		private int numAncestors;

		private QuestionGroupDTO groupDTO;
		private List<GroupWrapper> children = new ArrayList<GroupWrapper>();
	
		public GroupWrapper(QuestionGroupDTO groupDTO, boolean hasChildren) {
			this.groupDTO = groupDTO;
		}

		public void addImage(String image) {
			images.add(image);
		}

		public void addImages(List<String> images) {
			this.images.addAll(images);
		}

		public List<String> getImages() {
			return images;
		}

		public void addChild(GroupWrapper gw) {
			children.add(gw);
		}

		public List<GroupWrapper> getChildren() {
			return children;
		}

		/**
		 * Counts direct child wrappers only, not deeper levels.
		 */
		public int getNumDecendants() {
			return children.size();
		}

		public String getName() {
			return groupDTO.getName();
		}

		public String getTruncatedName() {
			// A name longer than 15 characters is cut to its first 15 plus "...", so a
			// 20-character name becomes 18 characters; names of 15 or fewer are returned
			// unchanged.
			int size = 15;
			if(getName().length() <= size) {
				return getName();
			} else {
				return getName().substring(0, size) + "...";
			}
		}

		public Long getId() {
			return groupDTO.getId();
		}

		public boolean isHasChildren() {
			// Derived from the child wrappers that recursivelyBuildTree attaches, so it stays
			// false until they are added.
			return !children.isEmpty();
		}

		public int getCount() {
			return groupDTO.getCount();
		}

		public ClassDTO getCreator() {
			return groupDTO.getCreator();
		}

		public int getNumAncestors() {
			return numAncestors;
		}

		public void setNumAncestors(int numAncestors) {
			this.numAncestors = numAncestors;
		}
	}
}

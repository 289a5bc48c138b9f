/*
 * Stores and reads question groups in the question_group table and their links in
 * question_group_map. setQueries hands the base SQL to the generic JDBC base class, and the
 * protected hooks bind parameters and turn rows back into QuestionGroupDTO objects. The bound
 * values follow the column order of SELECT_QUERY, INSERT_QUERY and UPDATE_QUERY. Public finders
 * append WHERE or ORDER BY fragments to SELECT_QUERY through findListWhere and findOneWhere. Id
 * and name lookups pass full SELECT statements to selectListWhere with small row mappers,
 * including the inner node mapper. Deletes clear mapping rows before group rows.
 */
package com.tallezo.mapleta.persistence.dao.jdbc;

import com.tallezo.mapleta.contentmanager.assignment.bean.QuestionGroupNode;
import com.tallezo.mapleta.contentmanager.assignment.bean.base.ExpandableNode;
import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.QuestionGroupDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.BaseJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.GenericJdbcDAO;
import com.tallezo.mapleta.persistence.dao.jdbc.base.ISelectDAO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;
import com.tallezo.mapleta.pm.dto.misc.IdNameDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.struts.util.LabelValueBean;

public class QuestionGroupDAOJdbc extends GenericJdbcDAO implements QuestionGroupDAO
{
    /**
     * getObjectFromResultSet reads these columns by position in exactly this order. The trailing
     * space lets callers append fragments directly after the alias g.
     */
    private static final String SELECT_QUERY = "SELECT g.id, g.name, g.creator, g.created, " + "g.private, " + "g.count, g.parent " +
            "FROM question_group g ";
    /**
     * The trailing currval select returns the sequence value this insert just used as a single
     * column. That matches setEntityKey, which reads column 1 of a result set as the new id.
     */
    private static final String INSERT_QUERY = "INSERT INTO question_group(name, creator, created, " + "private, count, parent)"
            + " VALUES (?, ?, ?, ?, ?, ?);" + "SELECT currval('question_group_id_seq')";
    /**
     * The id placeholder comes last, so assignUpdateFields must bind the id as the seventh value.
     */
    private static final String UPDATE_QUERY = "UPDATE question_group " + "SET name=?, creator=?, created=?," + " private=?, count=?, parent=? WHERE id=?";
    private static final String DELETE_QUERY = "DELETE FROM question_group WHERE id=?";
    /**
     * These are the only sort columns findAllGroups(String) accepts, stored in lower case without
     * the g. prefix.
     */
    private static final Set<String> SORT_COLUMNS = new HashSet<>(Arrays.asList(
            "id", "name", "creator", "created", "private", "count", "parent"));

    /**
     * Returns true only when every comma-separated entry, after trimming, lower-casing and
     * dropping a leading "g.", is in SORT_COLUMNS. For example, "g.Name, created" gives name and
     * created and passes. "name," fails because split with -1 keeps the trailing empty entry.
     * "name desc" fails too, so a direction cannot be smuggled in. Null or blank input returns
     * false.
     */
    private static boolean isSortColumnList(final String sort)
    {
        if (sort == null || sort.trim().isEmpty())
        {
            return false;
        }
        for (String part : sort.split(",", -1))
        {
            String column = part.trim().toLowerCase(Locale.ROOT);
            if (column.startsWith("g."))
            {
                column = column.substring(2);
            }
            if (!SORT_COLUMNS.contains(column))
            {
                return false;
            }
        }
        return true;
    }

    protected void setQueries()
    {
        this.setSelectQuery(SELECT_QUERY);
        this.setInsertQuery(INSERT_QUERY);
        this.setUpdateQuery(UPDATE_QUERY);
        this.setDeleteQuery(DELETE_QUERY);
    }

    /**
     * The id is read from column 1 of the given result set. A SQL error is wrapped in
     * DAOException, and a wrong entity type is left to checkEntity.
     */
    protected void setEntityKey(final Object entity, final ResultSet rset) throws DAOException
    {
        try
        {
            ((QuestionGroupDTO) this.checkEntity(entity, QuestionGroupDTO.class)).setId(rset.getLong(1));
        }
        catch (SQLException e)
        {
            throw new DAOException(e);
        }
    }

    protected Boolean isPersistent(final Object entity) throws DAOException
    {
        // An id of 0 or less counts as not yet stored.
        if (((QuestionGroupDTO) this.checkEntity(entity, QuestionGroupDTO.class)).getId() > 0)
        {
            return true;
        }
        return false;
    }

    protected int assignKeyFields(final PreparedStatement stmt, final Object entity, int parameterIndex) throws DAOException
    {
        QuestionGroupDTO dto = (QuestionGroupDTO) this.checkEntity(entity, QuestionGroupDTO.class);
        try
        {
            // Binds only the id, at the index the caller supplies, and returns the next free index
            // reported by setParams.
            parameterIndex = this.setParams(stmt, parameterIndex, new Object[]{dto.getId()});
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
        return parameterIndex;
    }

    protected int assignInsertFields(final PreparedStatement stmt, final Object entity) throws DAOException
    {
        QuestionGroupDTO dto = (QuestionGroupDTO) this.checkEntity(entity, QuestionGroupDTO.class);
        int parameterIndex = 1;
        try
        {
            // These six values must follow the INSERT_QUERY column order: name, creator, created,
            // private, count, parent.
            parameterIndex = this.setParams(stmt, 1, new Object[]{dto.getName(), dto.getCreatorId(), dto.getCreated(), dto
                    .isGroupPrivate(), dto.getCount(), dto.getParentId()});
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
        return parameterIndex;
    }

    protected int assignUpdateFields(final PreparedStatement stmt, final Object entity) throws DAOException
    {
        int parameterIndex = 1;
        QuestionGroupDTO dto = (QuestionGroupDTO) this.checkEntity(entity, QuestionGroupDTO.class);
        try
        {
            // Same order as the insert, plus the id for the WHERE placeholder.
            parameterIndex = this.setParams(stmt, parameterIndex, new Object[]{
                    dto.getName(),
                    dto.getCreatorId(),
                    dto.getCreated(),
                    dto.isGroupPrivate(),
                    dto.getCount(),
                    dto.getParentId(),
                    dto.getId()});
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
        return parameterIndex;
    }

    protected Object getObjectFromResultSet(final ResultSet rset) throws DAOException
    {
        QuestionGroupDTO dto = new QuestionGroupDTO();
        int parameterIndex = 1;
        try
        {
            dto.setId(rset.getLong(parameterIndex++));
            dto.setName(rset.getString(parameterIndex++));
            dto.setCreatorId(rset.getLong(parameterIndex++));
            // getTimestamp is the base-class helper for the created column.
            dto.setCreated(this.getTimestamp(rset, parameterIndex++));
            dto.setGroupPrivate(rset.getBoolean(parameterIndex++));
            // Index 6 is the count column. It is skipped, so the DTO's count is not set from this
            // row, and the index moves on to parent at 7.
            parameterIndex++;
            // JDBC getLong returns 0 for SQL NULL, so a top-level group whose parent is NULL gets
            // parentId 0.
            dto.setParentId(rset.getLong(parameterIndex++));
        }
        catch (Exception e)
        {
            throw new DAOException(e);
        }
        return dto;
    }

    public void deleteGroups(Long[] groupIds) throws DAOException
    {
        // Mapping rows go first so that no question_group_map row still names a removed group.
        // Both statements embed the same IN list built by createInCondition and bind no
        // parameters.
        delete("DELETE FROM question_group_map WHERE questiongroupid" + " IN " + createInCondition(groupIds), new Object[0]);
        delete("DELETE FROM question_group WHERE id IN " + createInCondition(groupIds), new Object[0]);
    }

    public void deleteGroupById(long groupId, long creatorId) throws DAOException
    {
        // Mapping rows and the group row are removed only when the creator matches.
        delete("DELETE FROM question_group_map WHERE questiongroupid IN "
                + "(SELECT id FROM question_group WHERE id=? and creator=?) ", new Object[]{groupId, creatorId});
        // This runs after the mapping delete because that delete's subquery needs the group row to
        // still exist to find the id.
        delete("DELETE FROM question_group WHERE id=? and creator=? ",
                new Object[]{groupId, creatorId});
    }

    public List<QuestionGroupDTO> findAllGroups() throws DAOException
    {
        // An empty fragment selects the whole table in no set order.
        return this.findListWhere("", new Object[0]);
    }

    public List<QuestionGroupDTO> findAllGroups(final String sort) throws DAOException
    {
        // The sort text is concatenated into SQL, so it must pass the column whitelist first.
        // Otherwise a DAOException wrapping IllegalArgumentException is thrown and no query runs.
        if (!isSortColumnList(sort))
        {
            throw new DAOException(new IllegalArgumentException("Unknown sort column: " + sort));
        }
        // ASC binds only to the last listed column. Earlier columns use the database default
        // direction.
        return this.findListWhere(" ORDER BY " + sort + " ASC ", new Object[0]);
    }

    /**
     *
     * Finds all groups created by a user
     *
     */
    public List<QuestionGroupDTO> findGroups(final long creatorId) throws DAOException
    {
        return this.findListWhere(" WHERE creator=? ORDER BY name ASC ", new Object[]{creatorId});
    }

    public List<QuestionGroupDTO> findGroups(final Long[] creatorIds) throws DAOException
    {
        // The creator ids are written into the SQL as a literal IN list rather than bound, hence
        // the empty parameter array.
        return this.findListWhere(" WHERE creator IN " + createInCondition(creatorIds)
                + " ORDER BY name ASC", new Object[0]);
    }

    /**
     *
     * Queries for private groups
     */
    public List<QuestionGroupDTO> findPrivateGroups() throws DAOException
    {
        return this.findListWhere(" WHERE private=TRUE ORDER BY name ASC ", new Object[0]);
    }

    public List<QuestionGroupDTO> findPrivateGroups(final long creatorId) throws DAOException
    {
        // Combines the private flag with the creator filter and sorts by name, like
        // findPrivateGroups().
        return this.findListWhere(" WHERE private=TRUE AND creator=? ORDER BY name ASC ",
                new Object[]{creatorId});
    }

    public List<QuestionGroupDTO> findPublicGroups() throws DAOException
    {
        return this.findListWhere(" WHERE private=FALSE ORDER BY name ASC ", new Object[0]);
    }

    public List<QuestionGroupDTO> findPublicGroups(final long creatorId) throws DAOException
    {
        return this.findListWhere(" WHERE private=FALSE AND creator=? ORDER BY name ASC ",
                new Object[]{creatorId});
    }

    public QuestionGroupDTO getGroup(final long id) throws DAOException
    {
        return (QuestionGroupDTO) this.findOneWhere(" WHERE id=? ", new Object[]{id});
    }

    public QuestionGroupDTO getGroupByName(final String name, final Long creatorId) throws DAOException
    {
        // Each addAndEq call adds its condition fragment to sb and its value to paramList in the
        // same order, keeping placeholders and values aligned. normalizeWhereClause then shapes
        // the joined fragments into the clause used by findOneWhere.
        ArrayList<Object> paramList = new ArrayList<>();

        StringBuffer sb = new StringBuffer("");
        sb.append(addAndEq("name", name, paramList));
        sb.append(addAndEq("creator", creatorId, paramList));

        return (QuestionGroupDTO) this.findOneWhere(this.normalizeWhereClause(sb.toString()), paramList.toArray());
    }

    public List<QuestionGroupDTO> getGroups(final Long[] groupIds) throws DAOException
    {
        return this.findListWhere(" WHERE id IN " + createInCondition(groupIds), new Object[0]);

    }

    public List<QuestionGroupDTO> getGroupsByQuestion(final long questionId) throws DAOException
    {
        // The fragment begins with a comma, which extends SELECT_QUERY's FROM to a join with
        // question_group_map aliased m. Only groups mapped to questionId are returned.
        return this.findListWhere(", question_group_map m "
                + "WHERE m" + ".questionid=? AND m" + ".questiongroupid=g.id ",
                new Object[]{questionId});
    }

    public List<IdNameDTO> getTopGroupNamesByCreator(Long[] creatorIds) throws DAOException
    {
        // The whole SELECT is passed as the query with an empty WHERE part. IdNameDAO maps the id
        // and name columns, and only groups with no parent are included.
        String whereClause =
                "SELECT id, name FROM question_group WHERE parent IS NULL AND creator IN " +
                        createInCondition(creatorIds) + " ORDER BY name ";

        return this.selectListWhere(new BaseJdbcDAO.IdNameDAO(),
                whereClause, "", new Object[0]);
    }

    /**
     * Retrieves the stored question count of each group under the given parent, ordered by id.
     */
    public List<Integer> getQuestionCountByParent(long parentId) throws DAOException
    {
        // Reads only the stored count column, bypassing getObjectFromResultSet, which skips it.
        String selectQuery = "SELECT g.count FROM question_group g ";
        String whereClause = " WHERE g.parent = ? ORDER BY g.id ";

        return this.selectListWhere(new BaseJdbcDAO.IntegerDAO(),
                selectQuery, whereClause, new Object[]{parentId});

    }

    public List<IdNameDTO> getTopicGroupNamesByParent(Long parentId) throws DAOException
    {
        return this.selectListWhere(new BaseJdbcDAO.IdNameDAO(),
                "SELECT id, name FROM question_group" + " WHERE parent=? ORDER BY id ", "",
                new Object[]{parentId});
    }

    public List<Long> getTopicGroupIdsByParent(Long parentId) throws DAOException
    {
        // Same filter and order as getTopicGroupNamesByParent, returning only the ids.
        return this.selectListWhere(new BaseJdbcDAO.LongDAO(),
                "SELECT id FROM question_group" + " WHERE parent=? ORDER BY id ", "",
                new Object[]{parentId});
    }

    public List<LabelValueBean> getTopGroupBeansByCreator(Long[] creatorIds) throws DAOException
    {
        String whereClause =
                "SELECT id, name FROM question_group WHERE parent IS NULL AND creator IN " +
                        createInCondition(creatorIds) + " ORDER BY name ";

        // Same query as getTopGroupNamesByCreator, mapped to Struts LabelValueBean objects
        // instead.
        return this.selectListWhere(new BaseJdbcDAO.LabelValueDAO(),
                whereClause, "", new Object[0]);
    }

    /**
     * A row mapper for selects whose first two columns are id and name, used by
     * getGroupNodesByParentId to build tree nodes.
     */
    public class QuestionGroupNodeDAO implements ISelectDAO
    {
        public Object getObjectFromResultSet(final ResultSet rset) throws DAOException
        {
            QuestionGroupNode dto = new QuestionGroupNode();

            int counter = 1;
            try
            {
                dto.setId(rset.getLong(counter++));
                dto.setName(rset.getString(counter++));
            }
            catch (Exception e)
            {
                throw new DAOException(e);
            }
            return dto;
        }
    }

    public List<ExpandableNode> getGroupNodesByParentId(final long parentId) throws DAOException
    {
        return this.selectListWhere(new QuestionGroupNodeDAO(),
                "SELECT id, name " + "FROM question_group " + "WHERE parent=? ORDER BY name ", "",
                new Object[]{parentId});
    }

    public Integer getChildrenCountByParentId(final long parentId) throws DAOException
    {
        // getCount counts rows of the named table that match the fragment.
        return getCount("question_group", " WHERE parent = ? ", new Object[]{parentId});
    }

    public QuestionGroupDTO getGroupByNameAndParent(final String name, final Long parentId, final Long creatorId)
            throws DAOException
    {
        // A null parentId binds parent=NULL, which matches no row under SQL equality, so this
        // lookup finds only groups that have a parent.
        return (QuestionGroupDTO) this.findOneWhere(" WHERE name=? AND parent=? AND creator=? ",
                new Object[]{name, parentId, creatorId});
    }
}

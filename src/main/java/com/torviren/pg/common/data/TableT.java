/*
 * Runs SQL through a dbUtil and turns each result row into a new instance of the row class, built
 * with its no-argument constructor and filled by fromResultSet. The single-row, full-list and
 * paged reads all open the set, walk it and then close it. They report failures through
 * JsonResult.error instead of throwing.
 */
package com.torviren.pg.common.data;

import com.torviren.pg.common.utils.JsonResult;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class TableT<T extends TableFrom<T>>
{
    /**
     * Class.newInstance needs an accessible no-argument constructor, and its exceptions land in
     * the caller's catch block.
     */
    private static <T> T newTclass(Class<T> clazz) throws InstantiationException, IllegalAccessException {
        T instance = clazz.newInstance();
        return instance;
    }

    public T getOneT(String sql,Class<T> tclass,dbUtil db)
    {
        T t = null;
        ResultSet rs_c = null;
        try
        {
            rs_c = db.getDatatable(sql);
            // Only the first row is mapped, so with no rows the method returns null.
            if (rs_c.next()) {
                t = newTclass(tclass);
                t.fromResultSet(rs_c);
            }
            // Setting rs_c to null after closing means the finally block only passes
            // closeResultSet a set that an exception left open.
            rs_c.close();
            rs_c = null;

        }
        catch (Exception ex)
        {
            // The result of JsonResult.error is discarded, so the caller gets null or a partly
            // filled list rather than an exception.
            JsonResult.error(ex.getMessage());
        }
        finally
        {
            db.closeResultSet(rs_c);
        }
        return t;
    }


    public List<T> getList(String sql, Class<T> tclass, dbUtil db)
    {
        List<T> t_lists = new ArrayList<T>();
        ResultSet rs_c = null;
        try
        {
            rs_c = db.getDatatable(sql);
            while (rs_c.next())
            {
                T t = newTclass(tclass);
                t.fromResultSet(rs_c);
                t_lists.add(t);
            }
            rs_c.close();
            rs_c = null;
        }
        catch (Exception ex)
        {
            JsonResult.error(ex.getMessage());
        }
        finally
        {
            db.closeResultSet(rs_c);
        }
        return t_lists;
    }

    public pageUtils getListPage(String sql, TableQuery q,Class<T> tclass, dbUtil db)
    {
        return getListPage(sql, q.getPage(), q.getLimit(), tclass, db);
    }

    public pageUtils getListPage(String sql,Integer pageIndex,Integer pageSize, Class<T> tclass, dbUtil db)
    {
        List<T> t_lists = new ArrayList<T>();
        Integer total = 0;
        ResultSet rs_c = null;
        try
        {
            // The total is counted over the unpaged SQL, so it counts every matching row and not
            // just this page.
            total = db.getRowCount(sql);
            rs_c = db.getDatatable(sql, pageIndex, pageSize);
            while (rs_c.next())
            {
                T t = newTclass(tclass);
                t.fromResultSet(rs_c);
                t_lists.add(t);
            }
            rs_c.close();
            rs_c = null;
        }
        catch (Exception ex)
        {
            JsonResult.error(ex.getMessage());
        }
        finally
        {
            db.closeResultSet(rs_c);
        }
        return new pageUtils(t_lists,total);
    }
}

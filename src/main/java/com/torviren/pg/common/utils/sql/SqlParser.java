/*
 * Parses SQL with JSqlParser and reads back two things: the select-list items of a plain select,
 * and the table names a statement refers to. Both methods let parse errors escape as
 * JSQLParserException.
 */
package com.torviren.pg.common.utils.sql;

import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.util.TablesNamesFinder;

/**
 * SQL 解析：取 select 语句的列名与表名
 */
public class SqlParser {

    /**
     * select 子句中的列名（列取其名称，其他表达式取其文本）
     */
    public static List<String> test_select_items(String sql) throws JSQLParserException {
        Select select = (Select) CCJSqlParserUtil.parse(sql);
        // The cast throws ClassCastException for a union or any other select body that is not a
        // plain select.
        PlainSelect plainSelect = (PlainSelect) select.getSelectBody();
        List<String> items = new ArrayList<String>();
        for (SelectItem item : plainSelect.getSelectItems()) {
            if (item instanceof SelectExpressionItem
                    && ((SelectExpressionItem) item).getExpression() instanceof Column) {
                // For example, select t.a, count(*) from t yields a and count(*): a column loses
                // its table prefix, and any other item keeps its text.
                items.add(((Column) ((SelectExpressionItem) item).getExpression()).getColumnName());
            } else {
                items.add(item.toString());
            }
        }
        return items;
    }

    /**
     * 语句中出现的表名
     */
    public static List<String> test_select_table(String sql) throws JSQLParserException {
        Statement statement = CCJSqlParserUtil.parse(sql);
        return new TablesNamesFinder().getTableList(statement);
    }
}

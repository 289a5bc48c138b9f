<%@ page contentType="text/csv; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.tallezo.mapleta.gradebook.logic.ColumnNameBean,com.tallezo.mapleta.gradebook.logic.GradebookPager,com.tallezo.mapleta.gradebook.displaytag.decorator.NumberDecorator,org.apache.commons.beanutils.DynaBean,java.util.ArrayList,java.util.List" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%-- tile: the class grades as CSV, every row (PopulateTableDisplay puts "pager") --%>
<tiles:useAttribute id="pager" name="pager" ignore="true"/>
<%!
private static String csv(Object v) {
    String s = (v == null) ? "" : v.toString();
    return "\"" + s.replace("\"", "\"\"") + "\"";
}
%>
<%
GradebookPager gp = (GradebookPager) pageContext.getAttribute("pager");
if (gp != null) {
    List<ColumnNameBean> cols = new ArrayList<ColumnNameBean>(gp.getRecords().getTaColumnDescriptors());
    cols.addAll(gp.getRecords().getExternalColumnDescriptors());
    NumberDecorator fmt = new NumberDecorator();
    StringBuilder line = new StringBuilder("\"Last name\",\"First name\",\"User id\"");
    for (ColumnNameBean col : cols) line.append(',').append(csv(col.getTitle()));
    line.append(",\"Total\",\"Weighted total\"\r\n");
    for (DynaBean row : gp.getRecords().getRecords()) {
        line.append(csv(row.get("sn"))).append(',').append(csv(row.get("givenName"))).append(',').append(csv(row.get("uid")));
        for (ColumnNameBean col : cols) line.append(',').append(csv(fmt.format(row.get(col.getPropertyName()), request.getLocale())));
        line.append(',').append(csv(fmt.format(row.get("total"), request.getLocale())));
        line.append(',').append(csv(fmt.format(row.get("weightedTotal"), request.getLocale()))).append("\r\n");
    }
    out.print(line);
}
%>

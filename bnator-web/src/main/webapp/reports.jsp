<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/WEB-INF/jspf/taglibs.jspf" %>
<html>
<t:head title="Reports"/>
<body>
<c:set var="r" value="${reportingBean}"/>
<h1>Reports</h1>
<h2>SLA report</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="submod" value="slareport">
<select name="reporttype"><option value="all">all servers</option><option value="bes">one BES</option></select>
<select name="besserver"><c:forEach var="s" items="${r.besServer}"><option value="<c:out value='${s.besId}-${s.besSqlServerId}'/>"><c:out value="${s.name}"/></option></c:forEach></select><br>
<label><input type="radio" name="my" value="m" checked> month</label> <select name="month"><c:forEach var="m" items="${r.SLAMonths}"><option><fmt:formatDate value="${m}" pattern="M-yyyy"/></option></c:forEach></select>
<label><input type="radio" name="my" value="y"> year</label> <select name="year"><c:forEach var="y" items="${r.yearStrings}"><option><c:out value="${y}"/></option></c:forEach></select>
<input type="submit" value="PDF"></form>
<h2>Network management report</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="submod" value="nmreport">
<select name="reporttype_nm"><option value="all">all servers</option><option value="bes">one BES</option></select>
<select name="besserver_nm"><c:forEach var="s" items="${r.besServer}"><option value="<c:out value='${s.besId}-${s.besSqlServerId}'/>"><c:out value="${s.name}"/></option></c:forEach></select><br>
<label><input type="radio" name="my_nm" value="m" checked> month</label> <select name="month_nm"><c:forEach var="m" items="${r.networkManagementMonths}"><option><fmt:formatDate value="${m}" pattern="M-yyyy"/></option></c:forEach></select>
<label><input type="radio" name="my_nm" value="y"> year</label> <select name="year_nm"><c:forEach var="y" items="${r.yearStringsForNetworkManagement}"><option><c:out value="${y}"/></option></c:forEach></select>
<input type="submit" value="PDF"></form>
<h2>Disaster recovery</h2>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="submod" value="desasterrecovery"><input type="submit" value="PDF"></form>
<h2>BES reports</h2>
<form method="get" action="BNator"><input type="hidden" name="mod" value="reports">
<select name="besserver"><c:forEach var="s" items="${r.besServer}"><option value="<c:out value='${s.id}'/>"${s.id eq r.besReports.besServerId ? ' selected' : ''}><c:out value="${s.name}"/></option></c:forEach></select> <input type="submit" value="Choose"></form>
<c:if test="${not empty r.besReports.besServerId}">
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="besid" value="<c:out value='${r.besReports.besServerId}'/>">
Monthly <select name="monthlies"><option value="novalue"></option><c:forEach var="m" items="${r.besReports.monthlyReports}"><option><c:out value="${m}"/></option></c:forEach></select> <button type="submit" name="submod" value="monthlyserver">PDF</button>
Annual <select name="annuals"><option value="novalue"></option><c:forEach var="y" items="${r.besReports.annualReports}"><option><c:out value="${y}"/></option></c:forEach></select> <button type="submit" name="submod" value="annualserver">PDF</button></form>
<form method="post" action="BNator"><input type="hidden" name="mod" value="reports"><input type="hidden" name="submod" value="bessnapshot"><input type="hidden" name="besid" value="<c:out value='${r.besReports.besServerId}'/>">
Snapshot from <input type="text" name="start" size="10" value="<fmt:formatDate value='${r.besReports.besSnapshotFirstDate.time}' pattern='dd.MM.yyyy'/>">
to <input type="text" name="end" size="10" value="<fmt:formatDate value='${r.besReports.besSnapshotLastDate.time}' pattern='dd.MM.yyyy'/>"> <input type="submit" value="PDF"></form>
</c:if>
</body>
</html>

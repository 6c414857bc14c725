<%-- Stand-in for the FCI web UI: names the user the request was authenticated as. --%>
<%@ page contentType="text/plain" %>FCI user: <%= request.getRemoteUser() %>

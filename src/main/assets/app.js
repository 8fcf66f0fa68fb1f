// Plain web client of the phone's web server: every call goes to the handler below.
var HANDLER = "/bridges/php/handler.php";
var currentPath = "/";

function childPath(name) {
    return (currentPath === "/" ? "" : currentPath) + "/" + name;
}

// A JSON request; the reply is {"result": [...]} for a list, {"result": {"success", "error"}} otherwise.
function post(data) {
    return fetch(HANDLER, {
        method: "POST",
        headers: {"Content-Type": "application/json"},
        body: JSON.stringify(data)
    }).then(readReply);
}

function readReply(response) {
    return response.json().then(function (reply) {
        if (reply.result && reply.result.success === false) {
            alert(reply.result.error);
        }
        return reply;
    });
}

function list(path) {
    post({action: "list", path: path}).then(function (reply) {
        if (!Array.isArray(reply.result)) {
            return;
        }
        currentPath = path;
        document.getElementById("path").textContent = path;
        var body = document.getElementById("items");
        body.innerHTML = "";
        reply.result.forEach(function (item) {
            var row = body.insertRow();
            var itemPath = childPath(item.name);
            var name = document.createElement("a");
            name.textContent = item.name + (item.type === "dir" ? "/" : "");
            if (item.type === "dir") {
                name.href = "#";
                name.onclick = function () {
                    list(itemPath);
                    return false;
                };
            } else {
                name.href = HANDLER + "?action=download&path=" + encodeURIComponent(itemPath);
            }
            row.insertCell().appendChild(name);
            row.insertCell().textContent = item.type === "dir" ? "" : item.size;
            row.insertCell().textContent = item.date;
            var actions = row.insertCell();
            actions.appendChild(button("Rename", function () {
                var newName = prompt("New name", item.name);
                if (newName) {
                    post({action: "rename", item: itemPath, newItemPath: itemPath.substring(0, itemPath.lastIndexOf("/") + 1) + newName})
                        .then(refresh);
                }
            }));
            actions.appendChild(button("Delete", function () {
                if (confirm("Delete " + item.name + "?")) {
                    post({action: "remove", items: [itemPath]}).then(refresh);
                }
            }));
        });
    });
}

function button(text, onClick) {
    var element = document.createElement("button");
    element.textContent = text;
    element.onclick = onClick;
    return element;
}

function refresh() {
    list(currentPath);
}

document.getElementById("up").onclick = function () {
    list(currentPath.substring(0, currentPath.lastIndexOf("/")) || "/");
};

document.getElementById("create-folder").onclick = function () {
    var name = prompt("Folder name");
    if (name) {
        post({action: "createFolder", newPath: childPath(name)}).then(refresh);
    }
};

// Each file goes in its own part ("file-0", "file-1", ...); the server decodes "destination".
document.getElementById("upload").onclick = function () {
    var files = document.getElementById("upload-files").files;
    var form = new FormData();
    form.append("destination", encodeURIComponent(currentPath));
    for (var i = 0; i < files.length; i++) {
        form.append("file-" + i, files[i]);
    }
    fetch(HANDLER, {method: "POST", body: form}).then(readReply).then(refresh);
};

list(currentPath);

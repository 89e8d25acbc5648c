window.%s = window.%s || {
    listeners: [],
    send: function (message) { AndroidInterface.onMessage(JSON.stringify(message)); },
    receive: function (message) { this.listeners.forEach(function (listener) { listener(message); }); }
};

/*
 * Stand-in for the rich-client framework's script runtime, holding only the members that the
 * library calls. Components are the elements with a data-rich attribute (their type); their
 * properties start from the JSON in data-props, and value, disabled and visible are read from and
 * written to the live element. A server action is a real request to the stand-in page server:
 * the page is synchronized with the server when no request is outstanding.
 */
(function () {
  var pending = 0;

  function AdfUIComponent(element) {
    this._element = element;
    this._props = JSON.parse(element.getAttribute('data-props') || '{}');
  }
  AdfUIComponent.prototype = {
    getClientId: function () { return this._element.id; },
    getComponentType: function () { return this._element.getAttribute('data-rich'); },
    getParent: function () {
      for (var e = this._element.parentNode; e && e.getAttribute; e = e.parentNode) {
        if (e.hasAttribute('data-rich')) { return component(e); }
      }
      return null;
    },
    getProperty: function (name) {
      var e = this._element;
      if (name == 'value') { return ('value' in e && e.tagName != 'BUTTON') ? e.value : e.textContent; }
      if (name == 'disabled') { return !!e.disabled; }
      if (name == 'visible') { return e.style.display != 'none'; }
      return this._props[name];
    },
    setProperty: function (name, value) {
      var e = this._element;
      if (name == 'value') { if ('value' in e && e.tagName != 'BUTTON') { e.value = value; } else { e.textContent = value; } }
      else if (name == 'disabled') { e.disabled = !!value; }
      else if (name == 'visible') { e.style.display = value ? '' : 'none'; }
      else { this._props[name] = value; }
    },
    /* Sends the component's action to the server: the value of the element named by data-submit
       (else the component's own value), waiting data-delay ms there; the answer's text goes into
       the element named by data-target, and data-then names what the page does next. */
    queueAction: function () {
      var e = this._element, submit = document.getElementById(e.getAttribute('data-submit'));
      var value = submit ? submit.value : this.getProperty('value');
      AdfPage.PAGE.sendToServer(e.id, value, e.getAttribute('data-delay'), function (answer) {
        var target = document.getElementById(e.getAttribute('data-target'));
        if (target) { target.textContent = answer.text; }
        var then = e.getAttribute('data-then');
        if (then == 'dialog') { window.open(e.getAttribute('data-dialog'), '_blank'); }
        if (then == 'return') {
          window.opener.AdfPage.PAGE.returnFromDialog(value);
          window.close();
        }
      });
    }
  };

  function component(element) {
    if (!element._adfComponent) { element._adfComponent = new AdfUIComponent(element); }
    return element._adfComponent;
  }

  function format(b) { return b.top + ',' + b.right + ',' + b.left + ',' + b.bottom; }

  window.AdfPage = { PAGE: {
    findComponent: function (id) {
      var e = document.getElementById(id);
      return (e && e.hasAttribute('data-rich')) ? component(e) : null;
    },
    isSynchronizedWithServer: function () { return pending == 0; },
    /* A dialog that this window opened returns its value: the page sends it to the server. */
    returnFromDialog: function (value) {
      AdfPage.PAGE.sendToServer('return', value, 500, function (answer) {
        document.getElementById('returnOut').textContent = answer.text;
      });
    },
    /* A request to the stand-in server, outstanding until it answers and the callback has run. */
    sendToServer: function (source, value, delay, callback) {
      var xhr = new XMLHttpRequest();
      pending++;
      xhr.open('GET', 'server?source=' + encodeURIComponent(source) + '&value=' +
               encodeURIComponent(value) + '&delay=' + (delay || 0));
      xhr.onloadend = function () {
        try { callback(JSON.parse(xhr.responseText)); } finally { pending--; }
      };
      xhr.send();
    }
  } };

  window.AdfRichUIPeer = {
    getDomElementForComponent: function (c) { return c._element; }
  };

  window.AdfAgent = { AGENT: {
    getDomDocument: function () { return document; },
    getElementPageBounds: function (e) {
      var r = e.getBoundingClientRect();
      return { top: r.top + window.pageYOffset, right: r.right + window.pageXOffset,
               bottom: r.bottom + window.pageYOffset, left: r.left + window.pageXOffset };
    },
    getComputedStyle: function (e) { return window.getComputedStyle(e); }
  } };

  window.AdfRichAutomation = {
    getBodyBounds: function () { return format(AdfAgent.AGENT.getElementPageBounds(document.body)); },
    getElementPageBounds: function (e) { return format(AdfAgent.AGENT.getElementPageBounds(e)); },
    /* name, unit separator, value; records apart with the record separator */
    getComputedStyle: function (e) {
      var cs = AdfAgent.AGENT.getComputedStyle(e), records = [];
      for (var i = 0; i < cs.length; i++) {
        records.push(cs.item(i) + String.fromCharCode(31) + (cs.getPropertyValue(cs.item(i)) || 'undefined'));
      }
      return records.join(String.fromCharCode(30));
    },
    /* Sends an event of each poll component to the server. */
    queueCachedPollEvents: function () {
      var polls = document.querySelectorAll('[data-rich=poll]');
      for (var i = 0; i < polls.length; i++) { component(polls[i]).queueAction(); }
    }
  };

  document.addEventListener('click', function (event) {
    for (var e = event.target; e && e.getAttribute; e = e.parentNode) {
      if (e.hasAttribute('data-action')) { component(e).queueAction(); return; }
    }
  });
})();

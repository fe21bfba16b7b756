{"front":[],"back":[],"unreverse":[]}
